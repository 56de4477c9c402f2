/*
 * Drives first-run onboarding under Robolectric. Each test launches the main drawer activity,
 * takes the Welcome intent that launch starts, builds WelcomeActivity from that intent and clicks
 * its buttons. The first test expects "continue without account" to finish Welcome, store the
 * "Free" plan and the onboarding flag, so that a second launch of the main screen starts nothing.
 * The second test checks the intents that the create-account and log-in buttons send to
 * LoginActivity. It then delivers a result and expects Welcome to finish with RESULT_OK.
 */
package com.server.auditor.ssh.client.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity startFromLauncher() {
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Intent welcome = shadowOf(main).getNextStartedActivity();
        // A null intent, meaning the main activity started nothing, surfaces here as a
        // NullPointerException rather than an assertion failure.
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // Runs work that WelcomeActivity posted to the main looper during setup, so it is done
        // before the caller clicks anything.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstRunShowsWelcomeAndContinueWithoutAccountSetsFreePlan() {
        WelcomeActivity activity = startFromLauncher();
        activity.findViewById(R.id.without_account_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals("Free", AppSettings.getInstance().getPlanType());
        assertTrue(AppSettings.getInstance().isOnboardingCompleted());
        // Onboarding done: the next start opens the main screen alone.
        SshNavigationDrawerActivity again = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        // Null means the second launch started no activity at all, which shows the Welcome
        // redirect depends on the stored onboarding flag.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void createAccountOpensRegistrationAndLogInOpensLogin() {
        WelcomeActivity activity = startFromLauncher();
        activity.findViewById(R.id.create_account_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent registration = shadowOf(activity).getNextStartedActivity();
        // Registration and login both open the same LoginActivity, and only the action string and
        // the extras tell the two flows apart.
        assertEquals(LoginActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("registrationFlowAction", registration.getAction());
        assertTrue(registration.getBooleanExtra("needTrialAccount", false));

        activity.findViewById(R.id.login_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("loginFlowAction", login.getAction());
        // The default of 0 makes this assertion fail if the featureType extra is missing
        // altogether.
        assertEquals(109, login.getIntExtra("featureType", 0));

        // Logged in: the flow's result comes back, Welcome marks onboarding done and returns.
        shadowOf(activity).receiveResult(login, 1, new Intent());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppSettings.getInstance().isOnboardingCompleted());
    }
}
