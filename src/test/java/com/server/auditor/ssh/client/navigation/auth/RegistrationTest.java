/*
 * Drives sign-up from Welcome's create-account button against an in-process ApiServer; setup
 * builds LoginActivity from the intent Welcome starts. Tests type an e-mail and password and wait
 * for Continue's enabled state to follow the password's strength. Each test then checks what the
 * server's answer leads to: a breach warning, an existing-account error, or a trial setup that
 * ends signed in.
 */
package com.server.auditor.ssh.client.navigation.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Sign-up with e-mail and password from Welcome's "Create account" against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * A password that the strength check accepts, as the first wait in each test shows by Continue
     * turning on.
     */
    private static final String STRONG = "Tq8#vLm2!pZr-Kx";

    private final ApiServer server = new ApiServer();
    private LoginActivity activity;

    @Before
    public void openRegistration() throws Exception {
        // Set before any activity is built, so the app's requests go to this test's server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        welcome.findViewById(R.id.create_account_button).performClick();
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asserts before each retry, so after 500 tries 20 ms apart (about 10 seconds) it fails with
     * "timed out". An interrupt is rethrown as AssertionError, so callers need no throws clause.
     */
    private void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void type(String email, String password) {
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
    }

    private View continueButton() {
        return activity.findViewById(R.id.login_button);
    }

    private boolean shows(View view, String text) {
        // Unlike LoginTest's version, only text that is actually shown counts, compared as a plain
        // string.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void weakPasswordKeepsContinueOff() {
        type("new@example.com", STRONG);
        // First proves that Continue can turn on, so the later off state comes from the weak
        // password alone.
        waitFor(() -> continueButton().isEnabled());
        type("new@example.com", "abc123");
        waitFor(() -> !continueButton().isEnabled());
        // One more idle makes sure that no pending work turns Continue back on.
        ShadowLooper.idleMainLooper();
        assertFalse(continueButton().isEnabled());
    }

    @Test
    public void breachedPasswordShowsTheWarningAndKeepsContinueOff() throws Exception {
        // The server will report this password as seen in 42 breaches, and the warning is
        // formatted with the same count.
        server.addBreach(STRONG, 42);
        type("new@example.com", STRONG);
        waitFor(() -> continueButton().isEnabled());

        // The breach check runs when Continue is tapped, not while typing.
        continueButton().performClick();
        String warning = activity.getString(R.string.password_breached, 42);
        waitFor(() -> shows(activity.findViewById(R.id.password_strength_warning), warning));
        assertFalse(continueButton().isEnabled());
    }

    @Test
    public void newAccountGoesThroughTrialSetupAndEndsSignedInOnItsTrial() {
        type("new@example.com", STRONG);
        waitFor(() -> continueButton().isEnabled());
        continueButton().performClick();

        // The sync switch appears only on the trial-setup step that follows the server's
        // acceptance.
        waitFor(() -> activity.findViewById(R.id.syncSwitch) != null);
        ((SwitchCompat) activity.findViewById(R.id.syncSwitch)).setChecked(false);
        activity.findViewById(R.id.login_button).performClick();

        waitFor(activity::isFinishing);
        assertFalse(AppSettings.getInstance().getInsensitiveKeyValueRepository()
                .getBoolean(activity.getString(R.string.settings_key_sync_identities), true));
        assertEquals("new@example.com", AppSettings.getInstance().getApiKey().getUsername());
        // The default "" makes a missing user type fail rather than pass.
        assertEquals("Trial", AppSettings.getInstance().getInsensitiveKeyValueRepository().getString("key_account_user_type", ""));
        assertTrue(AppSettings.getInstance().isPremiumFeaturesUnlocked());
    }

    @Test
    public void takenEmailIsNamedAnExistingAccount() {
        server.addAccount("taken@example.com", "secret");
        type("taken@example.com", STRONG);
        waitFor(() -> continueButton().isEnabled());

        continueButton().performClick();
        EditText email = activity.findViewById(R.id.editTextLogin);
        // String.valueOf turns a missing error into "null", so the poll keeps going until the
        // error is set.
        waitFor(() -> activity.getString(R.string.existing_account_dialog_text).equals(String.valueOf(email.getError())));
        assertFalse(activity.isFinishing());
    }
}
