/*
 * Drives the login screen end to end under Robolectric against an in-process ApiServer. Each test
 * starts the server with port 0 and passes the returned address to the app as its API base URL.
 * Setup follows the main activity's started intent to Welcome, taps its login button and keeps the
 * intent Welcome then starts, so each test builds its own LoginActivity from that intent. Replies
 * arrive off the main thread, so waitFor keeps idling the main looper until a condition holds. The
 * sync tests seed the server through the app's own API adapters under a stored key, log out, and
 * then log in again on the emptied device.
 */
package com.server.auditor.ssh.client.navigation.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.group.edit.GroupEditFragmentTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.FullSyncWaiter;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelperTest;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.util.List;

import apiserver.ApiServer;

/** Log in from Welcome against the server stand-in: a refused password, the reset link, a refused two-factor code; a right password, and a right code, finish it; a team account asks what becomes of this device's data; the login's sync brings back the account's data and what its team shares. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The account that setup registers with the password "secret"; most tests log in as it.
     */
    private static final String EMAIL = "user@example.com";
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server, and
     * stopServer stops it afterwards.
     */
    private final ApiServer server = new ApiServer();
    private WelcomeActivity welcome;
    /**
     * The intent Welcome starts from its login button; logIn and the forgot-password test build
     * LoginActivity from it, so the screen starts as it does from Welcome.
     */
    private Intent loginIntent;

    @Before
    public void openLogin() throws Exception {
        // Set before any activity is built, so every request the app makes goes to this test's
        // server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        server.addAccount(EMAIL, "secret");
        // The main activity starts Welcome, and its next started intent is used to build Welcome.
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        welcome.findViewById(R.id.login_button).performClick();
        // Runs the work the click posted before the intent Welcome started is read.
        ShadowLooper.idleMainLooper();
        loginIntent = shadowOf(welcome).getNextStartedActivity();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a fresh login screen, types the credentials and taps login, then returns without
     * waiting; callers poll the outcome with waitFor.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Lets the screen's posted setup run before any text is typed into it.
        ShadowLooper.idleMainLooper();
        ((TextView) login.findViewById(R.id.editTextLogin)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, so it gives up after at
     * least 5 seconds. It then checks the condition once more and fails the test rather than
     * hanging.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string;
     * contentEquals compares the CharSequence itself, so styled text matches too, and hidden views
     * also count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The group editor opened from the drawer, as the signed-in account finds it. */
    private static SshNavigationDrawerActivity openNewGroupEditor() {
        // Builds a new main activity and fires the drawer's new-group item through the menu
        // directly, without opening the drawer.
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.new_group_item, 0);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void knownAccountLogsInAndReturnsToTheMainActivity() throws Exception {
        LoginActivity login = logIn(EMAIL, "secret");
        // Finishing the login screen is the sign that the login was accepted.
        waitFor(login::isFinishing);

        SshNavigationDrawerActivity main = openNewGroupEditor();
        // A plain account cannot share groups: the share control is disabled and the team-sharing
        // layout is shown instead.
        assertFalse(main.findViewById(R.id.share_group).isEnabled());
        assertTrue(main.findViewById(R.id.ttvs_group_sharing_layout).isShown());
    }

    /** The account, signed in on another device, syncs a group holding a host, and a snippet, then logs out there. */
    private void syncFromAnotherDevice(String email, boolean groupShared) throws Exception {
        // Storing the key the server issued for this e-mail makes the API adapters post as that
        // account; apply persists the settings.
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(), new ApiKey(email, server.apiKeyOf(email), null, null));
        AppSettings.getInstance().apply();
        GroupDBModel group = new GroupDBModel("Prod");
        group.setShared(groupShared);
        // postItem returns the new group's id, which puts the host inside the group.
        long groupId = App.getInstance().getGroupApiAdapter().postItem(group);
        App.getInstance().getHostApiAdapter().postItem(new HostDBModel("web", null, "10.0.0.1", null, null, null, groupId, null, null));
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("Uptime", "uptime", false));
        // The full sync must complete, so that the server holds the group, the host and the
        // snippet before the logout.
        assertEquals(FullSyncWaiter.SyncResult.Completed.INSTANCE, SyncServiceHelperTest.awaitFullSync());
        App.getInstance().getLogoutHelper().startExperimentalLogout();
        // The logout empties the local data, and logInAndAwaitHosts then asserts that the device
        // starts with no hosts.
        waitFor(() -> App.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    /** Logs in on this empty device and waits for its sync to bring the host. */
    private List<Host> logInAndAwaitHosts(String email) throws Exception {
        assertTrue(App.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
        LoginActivity login = logIn(email, "secret");
        // Hosts appear only once the login's sync has pulled them from the server.
        waitFor(() -> !App.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
        List<GroupDBModel> groups = App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        assertEquals("Prod", groups.get(0).getTitle());
        List<Host> hosts = App.getInstance().getHostDBAdapter().getItemsByGroupWhichNotDeleted(groups.get(0).getIdInDatabase());
        assertEquals("web 10.0.0.1", hosts.get(0).getAlias() + " " + hosts.get(0).getHost());
        // By the time the hosts have arrived, the login screen has already finished.
        assertTrue(login.isFinishing());
        return hosts;
    }

    @Test
    public void loginOnAnEmptyDeviceBringsBackTheAccountsGroupsHostsAndSnippets() throws Exception {
        syncFromAnotherDevice(EMAIL, false);
        logInAndAwaitHosts(EMAIL);
        assertEquals("Uptime", App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().get(0).getTitle());
        // After the login's sync nothing local is left pending upload.
        assertFalse(AppSettings.getInstance().hasUnsyncedData());
    }

    @Test
    public void aGroupSharedWithTheTeamReachesAMemberWithItsHostsOnTheMembersSync() throws Exception {
        server.addTeamAccount("team@example.com", "secret");
        // Makes EMAIL a member of the team that the team account owns.
        server.joinTeam("team@example.com", EMAIL);
        syncFromAnotherDevice("team@example.com", true);
        logInAndAwaitHosts(EMAIL);
        assertTrue(App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
        // The team account's snippet does not reach the member; only the group marked shared, with
        // its host, does.
        assertTrue(App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void teamOwnerLogsInAndMayShareGroups() throws Exception {
        // Starts from an empty database, so this team login finishes directly, unlike the tests
        // that first post a local group and get asked about it.
        GroupEditFragmentTest.clearDatabase();
        server.addTeamAccount("team@example.com", "secret");
        LoginActivity login = logIn("team@example.com", "secret");
        waitFor(login::isFinishing);

        SshNavigationDrawerActivity main = openNewGroupEditor();
        // A team owner can share: the share control is enabled and the team-sharing layout stays
        // hidden.
        assertTrue(main.findViewById(R.id.share_group).isEnabled());
        assertFalse(main.findViewById(R.id.ttvs_group_sharing_layout).isShown());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        LoginActivity login = logIn(EMAIL, "wrong");
        MaterialEditText email = login.findViewById(R.id.editTextLogin);
        waitFor(() -> email.getError() != null);
        // The refusal shows as an error on the e-mail field, and the screen stays open.
        assertEquals("Invalid e-mail or password.", email.getError().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheLinkToKnownAccountsOnly() throws Exception {
        // Built without typing anything, since only the forgot-password dialog is used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The unknown address comes first, then the known one, and each round opens the dialog
        // again.
        for (String email : new String[] {"nobody@example.com", EMAIL}) {
            login.findViewById(R.id.buttonForgotPassword).performClick();
            ShadowLooper.idleMainLooper();
            // The latest dialog is the one that this round's click has just opened.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) dialog.findViewById(R.id.editTextDialog)).setText(email);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (email.equals(EMAIL)) {
                waitFor(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.toast_password_reset_instructions)));
            } else {
                waitFor(() -> shows(login.getWindow().getDecorView(), "No account with this e-mail."));
            }
        }
        // The server recorded exactly one reset, for the known account, so the unknown address
        // sent none.
        assertEquals(java.util.Collections.singletonList(EMAIL), server.passwordResets());
    }

    @Test
    public void twoFactorAccountAsksForTheCodeAndRefusesAWrongOne() throws Exception {
        // enableTotp returns the secret, so the test computes codes the same way the server checks
        // them.
        String secret = server.enableTotp(EMAIL);
        LoginActivity login = logIn(EMAIL, "secret");
        // The code field exists only once the server has asked for the second factor.
        waitFor(() -> login.findViewById(R.id.totp_2fa_code_input_field) != null);
        TextView code = login.findViewById(R.id.totp_2fa_code_input_field);
        // The current 30-second time step; for example 90_000 ms gives step 3.
        String valid = ApiServer.totp(secret, System.currentTimeMillis() / 30_000);

        // Changes the first digit so that the code is surely wrong: a leading '0' becomes '1' and
        // any other digit becomes '0', so "123456" becomes "023456".
        code.setText(valid.charAt(0) == '0' ? "1" + valid.substring(1) : "0" + valid.substring(1));
        login.findViewById(R.id.confirm_button).performClick();
        TextInputLayout layout = login.findViewById(R.id.totp_2fa_code_input_layout);
        waitFor(() -> layout.getError() != null);
        assertEquals(login.getString(R.string.otp_invalid_error), layout.getError().toString());
        assertFalse(login.isFinishing());

        // Recomputed rather than reusing valid, since the time step may have moved on during the
        // first attempt.
        code.setText(ApiServer.totp(secret, System.currentTimeMillis() / 30_000));
        login.findViewById(R.id.confirm_button).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void emptyEmailOrNoNetworkSendsNothing() throws Exception {
        LoginActivity login = logIn("", "secret");
        MaterialEditText email = login.findViewById(R.id.editTextLogin);
        waitFor(() -> email.getError() != null);
        // The empty e-mail is refused on the device with a format error.
        assertEquals(login.getString(R.string.error_incorrect_format), email.getError().toString());

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the device counts as offline, so the corrected e-mail gives
        // the no-internet message and nothing is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        email.setText(EMAIL);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.toast_internet_available)));
        assertFalse(login.isFinishing());
        assertFalse(AppSettings.getInstance().isLoggedIn());
    }

    @Test
    public void teamAccountAddsThisDevicesDataAndLogsIn() throws Exception {
        server.addTeamAccount("team@example.com", "secret");
        // Local data on the device is what makes the team login ask what should become of it.
        App.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Team data"));
        LoginActivity login = logIn("team@example.com", "secret");
        waitFor(() -> login.findViewById(R.id.add_data_to_team_account) != null);
        // The prompt is showing, but no login is stored until a choice is made.
        assertFalse(AppSettings.getInstance().isLoggedIn());

        login.findViewById(R.id.add_data_to_team_account).performClick();
        waitFor(login::isFinishing);
        // Adding the data finishes with result code 1 and stores the login.
        assertEquals(1, shadowOf(login).getResultCode());
        assertTrue(AppSettings.getInstance().isLoggedIn());
    }

    @Test
    public void teamAccountDismissedEndsItsSessionOnTheServer() throws Exception {
        server.addTeamAccount("team@example.com", "secret");
        App.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Team data"));
        LoginActivity login = logIn("team@example.com", "secret");
        waitFor(() -> login.findViewById(R.id.dismiss_team_login) != null);

        login.findViewById(R.id.dismiss_team_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // Dismissing the prompt ends the session on the server exactly once and leaves the device
        // logged out.
        assertEquals(1, server.logoutsOf("team@example.com"));
        assertFalse(AppSettings.getInstance().isLoggedIn());
    }
}
