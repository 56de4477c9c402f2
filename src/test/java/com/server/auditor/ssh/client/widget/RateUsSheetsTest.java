/*
 * Shows each rate-us bottom sheet in a running navigation-drawer activity and checks its title or
 * button texts against string resources. It then clicks the buttons and checks which callbacks
 * fire and whether the sheet is still added. Helpers show a sheet and wait for the main looper,
 * click a view inside the sheet's dialog, and read a TextView's text. Each callback appends to the
 * shared calls list, so the entries follow the order of the clicks.
 */
package com.server.auditor.ssh.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateUsSheetsTest {

    private SshNavigationDrawerActivity activity;
    /**
     * JUnit builds a fresh instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Fresco.initialize(activity);
    }

    /**
     * Idling the main looper lets the fragment transaction started by show run, so requireDialog
     * has a dialog by the assertion. Returning the same typed sheet lets callers chain a click
     * onto it.
     */
    private <T extends DialogFragment> T show(T sheet) {
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.requireDialog().isShowing());
        return sheet;
    }

    private void click(DialogFragment sheet, int id) {
        sheet.requireDialog().findViewById(id).performClick();
        // Idling after the click lets dismissals and anything the click posted finish before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(DialogFragment sheet, int id) {
        return ((TextView) sheet.requireDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void surveyReportsChosenFaceAndCloseOnlyDismisses() {
        OptionsBottomSheet.OptionsCallback callback = new OptionsBottomSheet.OptionsCallback() {
            @Override
            public void onItemAction(int i, OptionsBottomSheet sheet) {
                calls.add("action " + i);
            }

            @Override
            public void onItemSelected(int i) {
                calls.add("selected " + i);
            }
        };
        OptionsBottomSheet sheet = show(new OptionsBottomSheet(callback));
        assertEquals(activity.getString(R.string.rate_us_survey_title), text(sheet, R.id.survey_title));
        // Tapping the bad face is enough to leave the sheet no longer added.
        click(sheet, R.id.emoji_bad_view);
        assertFalse(sheet.isAdded());

        // Each click uses a newly shown sheet, because the previous one is already gone.
        click(show(new OptionsBottomSheet(callback)), R.id.emoji_happy_view);
        OptionsBottomSheet closed = show(new OptionsBottomSheet(callback));
        click(closed, R.id.survey_close_button);
        assertFalse(closed.isAdded());
        // Three clicks give only two entries, in this order.
        assertEquals(List.of("selected 2", "action 5"), calls);
    }

    @Test
    public void leaveReviewReportsEachButtonAndCloseCancels() {
        TripleActionBottomSheet.TripleActionCallback callback = new TripleActionBottomSheet.TripleActionCallback() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onNegative(TripleActionBottomSheet sheet) {
                calls.add("negative");
                // The positive and negative callbacks dismiss the sheet themselves; onCancel does
                // not.
                sheet.dismiss();
            }

            @Override
            public void onPositive(TripleActionBottomSheet sheet) {
                calls.add("positive");
                sheet.dismiss();
            }
        };
        TripleActionBottomSheet sheet = show(new TripleActionBottomSheet(callback));
        assertEquals(activity.getString(R.string.rate_us_leave_review), text(sheet, R.id.leave_review));
        assertEquals(activity.getString(R.string.rate_us_no_thanks), text(sheet, R.id.no_thanks));
        click(sheet, R.id.leave_review);
        click(show(new TripleActionBottomSheet(callback)), R.id.no_thanks);
        TripleActionBottomSheet closed = show(new TripleActionBottomSheet(callback));
        click(closed, R.id.feedback_close_button);
        // The sheet is gone after the close button even though onCancel does not dismiss it.
        assertFalse(closed.isAdded());
        // All three clicks report, in click order: leave review, no thanks, close.
        assertEquals(List.of("positive", "negative", "cancel"), calls);
    }

    @Test
    public void thanksHandsItselfToTheCallbackOnDone() {
        // A one-element array lets the lambda store the sheet it receives, because a lambda can
        // only capture effectively final locals.
        SingleActionBottomSheet[] seen = new SingleActionBottomSheet[1];
        SingleActionBottomSheet sheet = show(new SingleActionBottomSheet(s -> {
            seen[0] = s;
            s.dismiss();
        }));
        assertEquals(activity.getString(R.string.rate_us_thanks_title), text(sheet, R.id.feedback_survey_title));
        click(sheet, R.id.done);
        // The callback receives the very sheet that was shown.
        assertSame(sheet, seen[0]);
        assertFalse(sheet.isAdded());
    }
}
