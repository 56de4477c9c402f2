/*
 * Gives two ways to reach the stored expired-screen type: a one-shot read pushed to the callback,
 * and registration of a caller-supplied change listener on the repository's preferences. The read
 * path mirrors ExpiredScreenNotifier but has a suspend-style signature and completes without
 * suspending. The two paths are independent: the registered listener only forwards preference
 * changes and does not itself call readExpiredScreenType or the callback.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenObserver {
    public static final ExpiredScreenObserver.ExpiredScreenObserverCompanion Companion = new ExpiredScreenObserver.ExpiredScreenObserverCompanion(null);
    private final InsensitiveKeyValueRepository keyValueRepository;
    private final ExpiredScreenObserver.ExpiredScreenTypeCallback callback;

    public ExpiredScreenObserver(InsensitiveKeyValueRepository insensitiveKeyValueRepository, ExpiredScreenObserver.ExpiredScreenTypeCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Reads "expired_screen_type" with "" as the default and maps null to "", so
     * onExpiredScreenTypeChanged always gets a non-null string; Unit.INSTANCE is returned after
     * the callback has run.
     */
    public final Object readExpiredScreenType(Continuation<? super Unit> continuation) {
        String expiredScreenType = this.keyValueRepository.getString("expired_screen_type", "");
        String screenType = expiredScreenType;
        if (expiredScreenType == null) {
            screenType = "";
        }

        this.callback.onExpiredScreenTypeChanged(screenType);
        return Unit.INSTANCE;
    }

    public final Object registerPreferenceListener(Function2<? super SharedPreferences, ? super String, Unit> listener, Continuation<? super Unit> continuation) {
        // The Kotlin function is wrapped in a new lambda of the repository's listener type, so the
        // registered object is not the one passed in; a null listener registers null.
        this.keyValueRepository.registerOnSharedPreferenceChangeListener(listener == null ? null : (sharedPreferences, key) -> invokePreferenceListener(listener, sharedPreferences, key));
        return Unit.INSTANCE;
    }

    /**
     * Forwards the preferences instance and the changed key to the wrapped function unchanged.
     */
    private static final void invokePreferenceListener(Function2 listener, SharedPreferences sharedPreferences, String key) {
        listener.invoke(sharedPreferences, key);
    }

    public interface ExpiredScreenTypeCallback {
        void onExpiredScreenTypeChanged(String expiredScreenType);
    }

    public static final class ExpiredScreenObserverCompanion {
        private ExpiredScreenObserverCompanion() {
        }

        public ExpiredScreenObserverCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
