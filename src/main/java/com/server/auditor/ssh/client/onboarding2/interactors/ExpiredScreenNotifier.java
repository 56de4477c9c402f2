/*
 * Reads the stored expired-screen type and passes it to a callback once per call, without
 * suspending.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenNotifier {
    private final InsensitiveKeyValueRepository keyValueRepository;
    private final ExpiredScreenNotifier.ExpiredScreenNotifyCallback callback;

    public ExpiredScreenNotifier(InsensitiveKeyValueRepository insensitiveKeyValueRepository, ExpiredScreenNotifier.ExpiredScreenNotifyCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Uses the key "expired_screen_type", the same one ExpiredScreenObserver and
     * ExpiredScreenRouter read, so all three see one stored value.
     */
    public final void notifyExpiredScreenType() {
        String expiredScreenType = this.keyValueRepository.getString("expired_screen_type", "");
        String screenType = expiredScreenType;
        // A null from the repository becomes "", so the callback can compare the value with string
        // constants without a null check; an absent key also arrives as "".
        if (expiredScreenType == null) {
            screenType = "";
        }

        this.callback.onExpiredScreenType(screenType);
    }

    public interface ExpiredScreenNotifyCallback {
        void onExpiredScreenType(String expiredScreenType);
    }
}
