/*
 * Places TimedLockFragment in the main activity's content frame and drives it through
 * PinScreenViewModel, taken from the activity's ViewModelProvider. It starts a 65,000 ms lock,
 * then advances the paused main looper in virtual time. It checks the mm:ss text, the progress bar
 * and the message at the start, after 5 s and after the lock has run out.
 */
package com.server.auditor.ssh.client.pincode.pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimedLockFragmentTest {

    @Test
    public void countdownShowsRemainingTimeAndEnds() {
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new TimedLockFragment()).commitNow();
        // The model is fetched with the activity as owner, and the test passes only if this is the
        // instance the fragment reads.
        PinScreenViewModel model = new ViewModelProvider(activity).get(PinScreenViewModel.class);

        // 65,000 ms is 1 minute 5 seconds, so the expected text is "01:05" and the progress
        // maximum is 65 one-second steps.
        model.startLock(65_000);
        TextView remain = activity.findViewById(R.id.remain_text);
        ProgressBar progress = activity.findViewById(R.id.progress_remain);
        assertEquals("01:05", remain.getText().toString());
        assertEquals(65, progress.getMax());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("01:00", remain.getText().toString());
        assertEquals(activity.getString(R.string.pin_lock_message),
                ((TextView) activity.findViewById(R.id.message_view)).getText().toString());

        // 5 s plus 61 s gives 66 s of virtual time, past the 65 s lock, so the countdown must read
        // 00:00 with progress 0 and show the ended message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00", remain.getText().toString());
        assertEquals(0, progress.getProgress());
        assertEquals(activity.getString(R.string.pin_lock_ended),
                ((TextView) activity.findViewById(R.id.message_view)).getText().toString());
    }
}
