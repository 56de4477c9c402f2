/*
 * Gives each item the same horizontal inset on both sides and half the vertical space above and
 * below, so adjacent items end up verticalSpace apart.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spaces list items apart. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private int verticalSpace;

    public SpacingItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        // The new value is read on the next getItemOffsets call.
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops an odd remainder: a verticalSpace of 9 gives 4 above and 4 below,
        // a gap of 8.
        outRect.set(horizontalSpace, verticalSpace / 2, horizontalSpace, verticalSpace / 2);
    }
}
