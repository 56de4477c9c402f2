/*
 * Checks that a terminal scroller view keeps requesting redraws while its scroller fades and stops
 * once it has faded. It also checks that showScroller starts the redraws again.
 */
package com.valmenex.terminal.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

import vt.terminal.core.session.TerminalSession;

@RunWith(RobolectricTestRunner.class)
public class TerminalScrollerViewTest {
    /**
     * Clears the invalidation flag, draws once, then advances the main looper by 100 ms so delayed
     * invalidations fire. Returns whether any invalidation happened.
     */
    private boolean drawAndIdle(TerminalScrollerView view) {
        shadowOf(view).clearWasInvalidated();
        view.draw(new Canvas(Bitmap.createBitmap(20, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(view).wasInvalidated();
    }

    @Test
    public void scrollerRedrawsUntilFadedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TerminalScrollerView view = new TerminalScrollerView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.setTerminalSession(new TerminalSession());
        // Fifty frames of 100 ms, about 5000 ms of looper time, must each trigger a redraw; the
        // fifty-first frame must not.
        for (int frame = 1; frame < 51; frame++) {
            assertTrue("frame " + frame, drawAndIdle(view));
        }
        assertFalse(drawAndIdle(view));

        view.showScroller();
        assertTrue(drawAndIdle(view));
    }
}
