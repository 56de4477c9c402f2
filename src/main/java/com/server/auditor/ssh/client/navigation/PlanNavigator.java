package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;

/** Opens the plans screen once a trial has run out; choosing a plan there marks the promo shown. */
public final class PlanNavigator {

    private PlanNavigator() {
    }

    public static void navigate(Activity activity, SharedPreferences preferences) {
        TermiusTrialExpiredActivity.start(activity);
    }
}
