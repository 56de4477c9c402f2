/*
 * Runs a PIN lock-out countdown and mirrors it onto whichever PinView is attached. startLock
 * starts a timer whose ticks and finish update remainMillis and locked, and render then pushes the
 * maximum, the progress, an mm:ss text and a message to the view. attachView keeps a view only
 * while its fragment's view lifecycle lives, and renders at once if a countdown has been started.
 * onCleared stops the timer.
 */
package com.server.auditor.ssh.client.pincode;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

/**
 * Activity-scoped presenter of the PIN screen. While a lock-out runs it counts down once a second
 * and shows the remaining time on the attached view; at the end the view says the PIN can be
 * entered again.
 */
public class PinScreenViewModel extends AndroidViewModel implements PinPresenter {

    private static final long TICK_MILLIS = 1000L;

    private PinView view;
    private CountDownTimer timer;
    private int totalSeconds;
    private long remainMillis;
    private boolean locked;

    public PinScreenViewModel(@NonNull Application application) {
        super(application);
    }

    public void startLock(long durationMillis) {
        // Stops an earlier countdown so its ticks no longer overwrite the new remainMillis.
        if (timer != null) timer.cancel();
        // Rounds up: 2500 ms gives (2500 + 999) / 1000 = 3 seconds.
        totalSeconds = (int) ((durationMillis + TICK_MILLIS - 1) / TICK_MILLIS);
        remainMillis = durationMillis;
        locked = true;
        timer = new CountDownTimer(durationMillis, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainMillis = millisUntilFinished;
                render();
            }

            @Override
            public void onFinish() {
                remainMillis = 0;
                locked = false;
                render();
            }
        };
        timer.start();
        render();
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void attachView(PinView view) {
        this.view = view;
        if (view instanceof Fragment) {
            // The fragment's views go away before this presenter does.
            ((Fragment) view).getViewLifecycleOwner().getLifecycle().addObserver(
                    (LifecycleEventObserver) (owner, event) -> {
                        // The identity check keeps a newer view, attached before this one's
                        // destruction, from being cleared.
                        if (event == Lifecycle.Event.ON_DESTROY && this.view == view) this.view = null;
                    });
        }
        // timer is never set back to null, so a view attached after the lock ended still shows the
        // ended message.
        if (timer != null) render();
    }

    private void render() {
        if (view == null) return;
        // Same rounding as startLock: 61000 ms is 61 seconds, shown as 01:01, and 0 ms shows
        // 00:00.
        int seconds = (int) ((remainMillis + TICK_MILLIS - 1) / TICK_MILLIS);
        view.setRemainMax(totalSeconds);
        view.setRemainProgress(seconds);
        view.showRemain(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        view.showMessage(getApplication().getString(locked ? R.string.pin_lock_message : R.string.pin_lock_ended));
    }

    @Override
    protected void onCleared() {
        if (timer != null) timer.cancel();
        view = null;
    }
}
