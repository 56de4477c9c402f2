/*
 * Chooses which expired screen to show. When the helper reports its feature enabled, the stored
 * expired-screen type selects one of two team-owner trial variants. Anything else, including the
 * feature being off, falls through to onUnknownScreen, so exactly one callback method fires per
 * call.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.utils.ConnectivityChecker;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenRouter {
    private final ConnectivityChecker featureToggleHelper;
    private final InsensitiveKeyValueRepository keyValueRepository;
    private final ExpiredScreenRouter.ExpiredScreenRouteCallback callback;

    public ExpiredScreenRouter(ConnectivityChecker featureToggleHelper, InsensitiveKeyValueRepository insensitiveKeyValueRepository, ExpiredScreenRouter.ExpiredScreenRouteCallback callback) {
        Intrinsics.checkNotNullParameter(featureToggleHelper, "featureToggleHelper");
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.featureToggleHelper = featureToggleHelper;
        this.keyValueRepository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * isFeatureEnabled is checked first, so the stored type is not read at all when it returns
     * false.
     */
    public final Object routeExpiredScreen(Continuation<? super Unit> continuation) {
        if (this.featureToggleHelper.isFeatureEnabled()) {
            String expiredScreenType = this.keyValueRepository.getString("expired_screen_type", "");
            // Intrinsics.areEqual is null-safe, so a null or "" stored value just fails both
            // matches. Example: "SUBSCRIBED_TRIAL_TEAM_OWNER" gives onTeamOwnerTrial(false), and
            // the longer variant gives onTeamOwnerTrial(true).
            if (Intrinsics.areEqual(expiredScreenType, "SUBSCRIBED_TRIAL_TEAM_OWNER")) {
                this.callback.onTeamOwnerTrial(false);
            } else if (Intrinsics.areEqual(expiredScreenType, "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS")) {
                this.callback.onTeamOwnerTrial(true);
            } else {
                this.callback.onUnknownScreen();
            }
        } else {
            this.callback.onUnknownScreen();
        }

        return Unit.INSTANCE;
    }

    public interface ExpiredScreenRouteCallback {
        /**
         * The flag is true only for the type ending in _WITHOUT_MEMBERS_AND_SHARED_GROUPS.
         */
        void onTeamOwnerTrial(boolean withoutMembersAndSharedGroups);

        void onUnknownScreen();
    }
}
