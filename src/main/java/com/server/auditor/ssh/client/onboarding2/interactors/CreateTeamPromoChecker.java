/*
 * Looks up whether the create-team promo should be shown and reports the flag to the callback
 * supplied at construction.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

public final class CreateTeamPromoChecker {
    private final InsensitiveKeyValueRepository keyValueRepository;
    private final CreateTeamPromoCallback callback;

    public CreateTeamPromoChecker(InsensitiveKeyValueRepository insensitiveKeyValueRepository, CreateTeamPromoCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Reads "authorized_feature_show_create_team_promo" with true as the default, so a fresh
     * install with no stored value reports true and only an explicitly stored false reports false.
     * The callback runs synchronously on the caller's thread.
     */
    public final void checkCreateTeamPromo() {
        boolean createTeamPromoShown = this.keyValueRepository.getBoolean("authorized_feature_show_create_team_promo", true);
        this.callback.onCreateTeamPromoChecked(createTeamPromoShown);
    }

    public interface CreateTeamPromoCallback {
        void onCreateTeamPromoChecked(boolean createTeamPromoShown);
    }
}
