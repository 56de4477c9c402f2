package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

/** Opens the plans screen once a trial has run out; choosing a plan there marks the promo shown. */
public final class PlanNavigator {

    private PlanNavigator() {
    }

    public static void navigate(Activity activity, SharedPreferences preferences) {
        TermiusTrialExpiredActivity.start(activity);
    }

    /** Opens the plans screen of a run-out trial; true once it is shown. */
    public static boolean showTrialExpiredScreen(Activity activity, InsensitiveKeyValueRepository repository) {
        TermiusTrialExpiredActivity.start(activity);
        return true;
    }
}
