/*
 * ViewPager that narrows pages on tablets so neighbouring pages stay visible beside the current
 * one. It cancels the leftover width with a negative page margin. The adjustment runs right after
 * measuring and only once per size change: onSizeChanged sets the flag again, and applyPageSpacing
 * clears it.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

public final class ChoosePlansViewPager extends ViewPager {
  private boolean needsLayoutAdjust = true;

  private final void applyPageSpacing() {
    int pageWidth;
    if ((!this.needsLayoutAdjust)) {
      return;
    }

    if (getChildCount() > 0) {
      int parentWidth = getMeasuredWidth();

      if (getResources().getBoolean(R.bool.isTablet)) {
        pageWidth =
            getResources().getDimensionPixelSize(R.dimen.common_tablet_maximum_width) + 100;
      } else {
        pageWidth = parentWidth;
      }

      // Waits for a positive measured width. The flag stays set, so a later measure tries again.
      if (parentWidth > 0) {
        // Example: parent 1200 px and page 800+100 = 900 px give margin 300, page margin -300 and
        // offscreen limit ceil(1200/900)+1 = 3. On phones the page equals the parent, so the
        // margin is 0 and the limit is 2.
        int margin = parentWidth - pageWidth;
        this.needsLayoutAdjust = false;
        setPageMargin(-margin);
        setOffscreenPageLimit((int) Math.ceil(parentWidth / (float) pageWidth) + 1);
        // The relayout picks up the new margin, and the cleared flag stops that pass from
        // adjusting again.
        requestLayout();
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    applyPageSpacing();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.needsLayoutAdjust = true;
  }

  public ChoosePlansViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Lets children draw outside their bounds, which keeps neighbouring pages visible.
    setClipChildren(false);
  }

  public ChoosePlansViewPager(Context context) {
    this(context, null, 2, null);
  }

  // Default-argument bridge: bit 2 of the mask means attrs was omitted.
  public ChoosePlansViewPager(
      Context context, AttributeSet attrs, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this(
        context,
        (mask & 2) != 0 ? (AttributeSet) null : attrs
        );
  }
}
