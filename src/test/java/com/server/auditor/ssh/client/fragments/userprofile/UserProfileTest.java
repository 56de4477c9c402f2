/*
 * Checks the profile screen that opens from header 1 of the drawer's NavigationView. One test
 * fills AppSettings directly with a stored API key and account plan values, so no server is
 * involved; the other starts an ApiServer, logs in through LoginActivity while the drawer is
 * paused, and follows email verification through to the verified label. Both tests open the screen
 * through openProfile and wait through await, which sleeps and then idles the main looper until
 * its condition holds.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The user profile, opened from the drawer's account header. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Allows up to 250 rounds of 20 ms, about 5 s; each round sleeps before idling so that results
     * from background work are posted before the check, and the final assert fails the test on
     * timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void profileShowsTheAccountAndItsPlanAndOpensChangeEmail() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setOnboardingCompleted(true);
        // The key's email becomes the action bar title checked below.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        // Plan values are written under raw key names: a Premium type whose period runs past the
        // stored current time, which the test expects to show the premium subscription title.
        settings.getInsensitiveKeyValueRepository().edit()
                .putString("key_account_user_type", "Premium")
                .putString("key_account_now", "2030-01-01T00:00:00")
                .putString("key_user_account_period_from", "2029-12-01T00:00:00")
                .putString("key_user_account_period_until", "2030-01-11T12:00:00")
                .commit();
        settings.apply();

        UserProfileActivity profile = openProfile(Robolectric.setupActivity(SshNavigationDrawerActivity.class));
        assertEquals("ann@example.com", profile.getSupportActionBar().getTitle().toString());
        TextView plan = profile.findViewById(R.id.premium_title);
        // The plan title is filled in asynchronously, so it is polled rather than read once.
        await(() -> profile.getString(R.string.premium_subscription_section_title).equals(plan.getText().toString()));

        profile.findViewById(R.id.buttonChangeUsername).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent changeEmail = shadowOf(profile).getNextStartedActivity();
        assertEquals(FragmentNavigationContainerActivity.class.getName(), changeEmail.getComponent().getClassName());
        assertEquals("changeEmailFeature", changeEmail.getAction());
    }

    private static UserProfileActivity openProfile(SshNavigationDrawerActivity main) throws InterruptedException {
        // Header 1 opens the profile; it can start out hidden, so the click waits until it is
        // visible.
        View profileHeader = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(1);
        await(() -> profileHeader.getVisibility() == View.VISIBLE);
        profileHeader.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile is built from the intent the click started, so it receives whatever extras
        // the drawer put on it.
        return Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();
    }

    /** Logs in from the drawer's login header and comes back to the drawer. */
    private static void logIn(ActivityController<SshNavigationDrawerActivity> main, String email) throws InterruptedException {
        // The drawer is paused while LoginActivity is in front and resumed afterwards, as it would
        // be when another activity covers it.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(main.get(), LoginActivity.class).setAction("loginFlowAction")).setup().get();
        ((TextView) login.findViewById(R.id.editTextLogin)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("secret");
        // The password is always "secret", so the accounts used with this helper must be seeded
        // with it.
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        main.resume();
    }

    @Test
    public void aPasswordAccountIsOfferedAPasswordChangeAndVerifiesItsEmail() throws Exception {
        ApiServer server = new ApiServer();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        // Seeded with "secret" to match the password logIn types.
        server.addAccount("bob@example.com", "secret");
        ActivityController<SshNavigationDrawerActivity> main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        logIn(main, "bob@example.com");
        UserProfileActivity profile = openProfile(main.get());
        TextView changePassword = profile.findViewById(R.id.buttonChangePassword);
        assertEquals(View.VISIBLE, changePassword.getVisibility());
        assertEquals(profile.getString(R.string.change_password_btn), changePassword.getText().toString());
        TextView verified = profile.findViewById(R.id.verifyEmail);
        // A freshly created account starts out unverified.
        assertEquals(profile.getString(R.string.not_verified), verified.getText().toString());

        profile.findViewById(R.id.verifyEmailLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server counts the verification emails it sends, and exactly one is expected.
        await(() -> server.verificationEmailsOf("bob@example.com") == 1);
        assertTrue(server.followVerificationLink("bob@example.com"));
        // Logging in again loads the account data anew, so the profile opened next shows the
        // changed verified state.
        logIn(main, "bob@example.com");
        TextView verifiedNow = openProfile(main.get()).findViewById(R.id.verifyEmail);
        assertEquals(profile.getString(R.string.verified), verifiedNow.getText().toString());
        server.stop();
    }
}
