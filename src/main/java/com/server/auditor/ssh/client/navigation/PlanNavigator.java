package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Opens the plans screen once a trial has run out, once for each main screen that asks (its
 * account state is rebuilt on every resume and account update); choosing a plan there marks the
 * promo shown.
 */
public final class PlanNavigator {
    private static final Map<Activity, Boolean> OPENED = new WeakHashMap<>();

    private PlanNavigator() {
    }

    public static void navigate(Activity activity, SharedPreferences preferences) {
        if (OPENED.put(activity, true) == null) TermiusTrialExpiredActivity.start(activity);
    }

    /** Opens the plans screen of a run-out trial; true once it is shown. */
    public static boolean showTrialExpiredScreen(Activity activity, InsensitiveKeyValueRepository repository) {
        TermiusTrialExpiredActivity.start(activity);
        return true;
    }
}
