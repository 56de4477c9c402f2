/*
 * Runs the single sign-on path end to end under Robolectric against an in-process ApiServer that
 * ApiClient reaches through a system property. Each test opens Welcome from the main drawer
 * activity and hands the provider's answer back to Welcome, then plays the LoginActivity that
 * Welcome starts against accounts seeded on the server. Server calls finish off the main thread,
 * so the helpers poll, idling the main looper and sleeping, until a condition holds or a started
 * intent appears. Assertions check intent extras, LoginActivity's result code, the server's
 * account state and AppSettings' login flag.
 */
package com.server.auditor.ssh.client.fragments.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.ProviderSignInActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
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

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Google and Apple sign-in from Welcome against the server stand-in: SSO sign-up, SSO sign-in (with team setup, with a two-factor code), a wrong passphrase, a cancelled sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {
    private static final String EMAIL = "user@example.com";
    /**
     * Seeds the server accounts and is also typed into LoginActivity; the tests that seed it
     * expect it to be accepted.
     */
    private static final String PASSPHRASE = "violet Tundra 42 marmalade";
    /**
     * Each test instance gets its own server, started in openWelcome and stopped in stopServer.
     */
    private final ApiServer server = new ApiServer();
    private WelcomeActivity welcome;

    @Before
    public void openWelcome() throws Exception {
        // Port 0 lets the system pick a free port, and start returns the base URL; this runs
        // before any activity is created, so every client built afterwards reaches this server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        // Welcome is built from the intent the drawer activity started on launch, so it gets the
        // same extras the drawer passed.
        welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Flushes pending main-thread work so Welcome's buttons are ready before a test clicks
        // them.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An ID token as a sign-in provider issues it, naming the account's e-mail. */
    private static String idToken(String email) {
        String claims = "{\"email\":\"" + email + "\"}";
        // The token has three dot-separated parts: a fixed header, the claims encoded URL-safe
        // with no padding or line breaks, and an empty signature, so only the middle part carries
        // data.
        return "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
    }

    /** The Google account chooser's answer: the account with its ID token. */
    private static Intent chosenAccount(String email) {
        // Builds the account through the library's zaa factory, setting the ID token, the email
        // and a single "email" scope and leaving the other fields null or fixed.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", idToken(email), email, null, null, null, null, 0L, "1",
                Collections.singleton(new Scope("email")));
        // The chooser's result carries the account under the googleSignInAccount extra.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Taps "sign in with Google", answers the chooser with data and returns what Welcome opens next. */
    private Intent signInWithGoogle(int resultCode, Intent data) throws InterruptedException {
        welcome.findViewById(R.id.sign_in_with_google_button).performClick();
        ShadowLooper.idleMainLooper();
        // The chooser intent is used only as the key that lets receiveResult route the answer back
        // to the request Welcome made.
        Intent chooser = shadowOf(welcome).getNextStartedActivity();
        shadowOf(welcome).receiveResult(chooser, resultCode, data);
        // Welcome's next screen depends on a server lookup that finishes asynchronously, so the
        // helper polls for it rather than reading it once.
        return nextFromWelcome();
    }

    /**
     * Tries at most 300 times, idling the looper and then sleeping 10 ms, so it gives up after
     * about 3 s plus idle time and returns null; the cancelled test depends on that null.
     */
    private Intent nextFromWelcome() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Gives the condition up to 500 rounds of 10 ms and then asserts it, so a timeout fails the
     * test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static LoginActivity enterPassphrase(Intent flow, String passphrase) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, flow).setup().get();
        ShadowLooper.idleMainLooper();
        ((TextView) login.findViewById(R.id.passphrase_input_field)).setText(passphrase);
        // Waits until continue is enabled before clicking it, because a click on a disabled button
        // would do nothing.
        waitFor(() -> login.findViewById(R.id.continue_button).isEnabled());
        login.findViewById(R.id.continue_button).performClick();
        return login;
    }

    @Test
    public void newGoogleAccountExplainsThePassphraseAndSignsUpWithIt() throws Exception {
        Intent flow = signInWithGoogle(Activity.RESULT_OK, chosenAccount(EMAIL));
        assertEquals(LoginActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("singleSignOnFlowAction", flow.getAction());
        // A new account starts the flow at destination 0; for an account the server already knows,
        // the sign-in test expects 1.
        assertEquals(0, flow.getIntExtra("navigationStartDestination", -1));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, flow).setup().get();
        ShadowLooper.idleMainLooper();
        // The first press on continue moves past the screen shown at destination 0, before the
        // passphrase field is filled.
        login.findViewById(R.id.continue_button).performClick();
        ShadowLooper.idleMainLooper();
        ((TextView) login.findViewById(R.id.passphrase_input_field)).setText(PASSPHRASE);
        waitFor(() -> login.findViewById(R.id.continue_button).isEnabled());
        login.findViewById(R.id.continue_button).performClick();

        // The sync switch appearing marks the end of sign-up, and only then is the server checked
        // for the new account.
        waitFor(() -> login.findViewById(R.id.syncSwitch) != null);
        assertTrue(server.hasAccount(EMAIL));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // Sign-up finishes with result code 2, and the sign-in tests expect 1, so the caller can
        // tell the two apart.
        assertEquals(2, shadowOf(login).getResultCode());
        assertTrue(AppSettings.getInstance().isLoggedIn());
    }

    @Test
    public void appleAccountFromTheProvidersPageReachesTheSingleSignOnFlow() throws Exception {
        welcome.findViewById(R.id.sign_in_with_apple_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        // Gives the provider page's intent a callback URL with the ID token in its id_token query
        // parameter, in the form the page returns it.
        page.setData(Uri.parse("https://auth.example/__/auth/handler?id_token=" + idToken(EMAIL)));
        // Only onCreate runs; that is expected to pass the token on, so that Welcome starts the
        // single sign-on flow.
        Robolectric.buildActivity(ProviderSignInActivity.class, page).create();

        Intent flow = nextFromWelcome();
        assertEquals("singleSignOnFlowAction", flow.getAction());
        assertEquals(EMAIL, flow.getStringExtra("emailKey"));
        // The Apple path is expected to set authType to 2; the Google tests do not check this
        // extra.
        assertEquals(2, flow.getIntExtra("authType", 0));
    }

    @Test
    public void knownGoogleAccountSignsInWithItsPassphrase() throws Exception {
        server.addAccount(EMAIL, PASSPHRASE);
        Intent flow = signInWithGoogle(Activity.RESULT_OK, chosenAccount(EMAIL));
        // Destination 1 is expected because the account was added to the server before sign-in.
        assertEquals(1, flow.getIntExtra("navigationStartDestination", -1));

        LoginActivity login = enterPassphrase(flow, PASSPHRASE);
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    @Test
    public void teamAccountWithDataOnThisDeviceGoesThroughTeamSetup() throws Exception {
        server.addTeamAccount(EMAIL, PASSPHRASE);
        // A local group is posted before sign-in so the device already holds data, which is the
        // case that brings up the team setup choice.
        App.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Team data"));
        LoginActivity login = enterPassphrase(signInWithGoogle(Activity.RESULT_OK, chosenAccount(EMAIL)), PASSPHRASE);
        waitFor(() -> login.findViewById(R.id.add_data_to_team_account) != null);
        // Login is not yet recorded while the team choice is still open.
        assertFalse(AppSettings.getInstance().isLoggedIn());

        login.findViewById(R.id.add_data_to_team_account).performClick();
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        assertTrue(AppSettings.getInstance().isLoggedIn());
    }

    @Test
    public void twoFactorAccountIsAskedForItsCodeAfterThePassphrase() throws Exception {
        server.addAccount(EMAIL, PASSPHRASE);
        // enableTotp returns the shared secret that the test then uses to compute a valid code.
        String secret = server.enableTotp(EMAIL);
        LoginActivity login = enterPassphrase(signInWithGoogle(Activity.RESULT_OK, chosenAccount(EMAIL)), PASSPHRASE);
        waitFor(() -> login.findViewById(R.id.totp_2fa_code_input_field) != null);
        ((TextView) login.findViewById(R.id.totp_2fa_code_input_field)).setText(ApiServer.totp(secret, System.currentTimeMillis() / 30_000));
        // The code typed above is computed from the secret for the current 30-second step, the
        // current time in milliseconds divided by 30,000.
        login.findViewById(R.id.confirm_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    @Test
    public void wrongPassphraseShowsTheError() throws Exception {
        server.addAccount(EMAIL, PASSPHRASE);
        LoginActivity login = enterPassphrase(signInWithGoogle(Activity.RESULT_OK, chosenAccount(EMAIL)), "not the passphrase");
        MaterialEditText field = login.findViewById(R.id.passphrase_input_field);
        waitFor(() -> field.getError() != null);
        // The error text is compared exactly, so changing the message string breaks this test.
        assertEquals("Invalid e-mail or password.", field.getError().toString());
        // A rejected passphrase leaves LoginActivity open so it can be typed again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void cancelledSignInLeavesWelcomeAsItWas() throws Exception {
        // A cancelled result that carries a status extra must not make Welcome start anything, so
        // the polling helper runs out and returns null.
        Intent next = signInWithGoogle(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertNull(next);
        assertFalse(welcome.isFinishing());
        // The Google button is enabled again and the login button is still there, which shows
        // Welcome returned to its first state.
        assertTrue(welcome.findViewById(R.id.sign_in_with_google_button).isEnabled());
        assertNotNull(welcome.findViewById(R.id.login_button));
    }
}
