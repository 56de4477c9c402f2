/*
 * Drives e-mail, password and two-factor changes through the real interactors, repositories and
 * screens against an ApiServer started on a free port. Every test begins signed in: signIn
 * registers OWNER as a trial user, stores the key the server issued for that account and applies
 * the settings. Interactor callbacks append short strings to the shared calls list, and each test
 * compares that list with the exact expected sequence. run turns Kotlin suspend calls into
 * blocking ones, while await polls the main looper for screen-driven flows; the io dispatcher is
 * handed to every repository and closed after each test.
 */
package com.server.auditor.ssh.client.app.interactor;

import android.app.Activity;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.app.network.api.ApiClientFactory;
import com.server.auditor.ssh.client.app.preferences.AuthPreferences;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository;
import com.server.auditor.ssh.client.interactors.auth.EmailApiService;
import com.server.auditor.ssh.client.repositories.account.EmailRepository;
import com.server.auditor.ssh.client.repositories.auth.AccountKeys;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.repositories.twofactor.TwoFactorByTOTPRegisterRepository;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import apiserver.ApiServer;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings against the server stand-in: e-mail, password and two-factor changes. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * The account registered in signIn; its password is "secret" unless a test changes it.
     */
    private static final String OWNER = "owner@example.com";

    /**
     * A single-thread executor wrapped as a coroutine dispatcher; closing it in stopServer also
     * shuts down that thread.
     */
    private final ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    private final ApiServer server = new ApiServer();
    /**
     * Ordered log of every callback received, shared by both callback types in this class.
     */
    private final List<String> calls = new ArrayList<>();
    private AppSettings settings;
    private ApiClient client;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets start choose a free port; the base URL it returns is published through
        // ApiClient's base-URL property.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        settings = AppSettings.getInstance();
        // The key is passed as a method reference rather than a value, so the client can pick up
        // the key stored below after registration.
        client = new ApiClient(settings::getApiKey);
        // Registers OWNER with password "secret" and blocks until the suspend call returns.
        run(c -> new TrialRegistrationApiRepository(client, io, new Gson()).trialRegistration(new UserTrial(OWNER, "secret"), c));
        // Stores the key the server issued for OWNER as the signed-in account, with the last two
        // ApiKey fields left null.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey(OWNER, server.apiKeyOf(OWNER), null, null));
        settings.apply();
    }

    @After
    public void stopServer() {
        // Runs after each test, so the next test gets its own server and executor thread.
        server.stop();
        io.close();
    }

    /**
     * Runs one suspend function to completion on the calling thread: runBlocking supplies a
     * continuation and the lambda passes it to call, whose return value is either the result or a
     * suspension marker that runBlocking waits past.
     */
    private static <T> T run(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /** The password as the password fields hand it on: the hex digits of its bytes. */
    private static byte[] hex(String password) {
        // Builds two lowercase hex digits per UTF-8 byte; for "ab" (bytes 0x61, 0x62) this gives
        // "6162".
        StringBuilder hex = new StringBuilder();
        // The %02x format keeps a leading zero, so byte 0x0a becomes "0a" rather than "a".
        for (byte b : password.getBytes(StandardCharsets.UTF_8)) hex.append(String.format("%02x", b));
        // Returns the UTF-8 bytes of the hex text, which is twice as long as the password's byte
        // length.
        return hex.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds a ChangeEmailInteractor on the shared client, dispatcher and settings, with a
     * callback that logs each event into calls prefixed by its kind.
     */
    private ChangeEmailInteractor changeEmail() {
        return new ChangeEmailInteractor(new AccountKeys(client, io, new Gson()),
                new EmailApiService(new ApiClientFactory(), new AuthPreferences()), new EmailRepository(client, io),
                settings, settings.getKeyValueStorage(), new ChangeEmailInteractor.ChangeEmailCallback() {
            // Title and message are separated by a bar, so an empty title produces entries such as
            // "error |Invalid password.".
            @Override public void showError(String title, String message) { calls.add("error " + title + "|" + message); }
            @Override public void onFailure(String message) { calls.add("failure " + message); }
            @Override public void onSuccess() { calls.add("changed"); }
            @Override public void onCurrentEmail(String email) { calls.add("current " + email); }
        });
    }

    @Test
    public void emailIsChangedWithThePasswordOnly() throws Exception {
        ChangeEmailInteractor interactor = changeEmail();
        // Logs the address currently on the account before any change is requested.
        run(c -> interactor.requestCurrentEmailForChange(c));
        // A wrong password with no migration flag is expected to give "Invalid password." with an
        // empty title.
        run(c -> interactor.requestSecurityToken("new@example.com", hex("wrong"), null, c));
        // After new_crypto_migration is set, the same wrong password gives a different message,
        // "The password is incorrect".
        settings.getInsensitiveKeyValueRepository().edit().putBoolean("new_crypto_migration", true).commit();
        run(c -> interactor.requestSecurityToken("new@example.com", hex("wrong"), null, c));
        // The right password with a null code finishes the change, because two-factor is off for
        // this account.
        run(c -> interactor.requestSecurityToken("new@example.com", hex("secret"), null, c));

        assertEquals(Arrays.asList("current " + OWNER, "error |Invalid password.", "error |The password is incorrect", "changed"), calls);
        // Both the stored account name and the key in settings must move to what the server now
        // holds for the new address.
        assertEquals("new@example.com", ApiKeyStore.INSTANCE.load(settings.getKeyValueStorage()).getUsername());
        assertEquals(server.apiKeyOf("new@example.com"), settings.getApiKey().getKey());
    }

    @Test
    public void passwordIsChangedFromItsScreenAfterTheOldOneIsProven() throws Exception {
        // Opens the drawer activity and chooses the change-password item; idling the main looper
        // runs the posted work so the started intent is recorded.
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.change_password_item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the password-change activity from the intent that the drawer item started.
        Activity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText oldPassword = flow.findViewById(R.id.old_password);
        EditText newPassword = flow.findViewById(R.id.new_password);
        newPassword.setText("new secret");

        // A wrong old password must put an error on the old-password field before the flow can
        // move on.
        oldPassword.setText("wrong");
        flow.findViewById(R.id.change_password_button).performClick();
        await(() -> oldPassword.getError() != null);
        oldPassword.setText("secret");
        newPassword.setText("new secret");
        // The second attempt fills both fields again with the right old password and the new one.
        flow.findViewById(R.id.change_password_button).performClick();
        // Success finishes the flow with RESULT_OK.
        await(flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());

        // Proves the new password took effect by signing in with it; the login activity finishing
        // is the check.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(activity, LoginActivity.class).setAction("loginFlowAction")).setup().get();
        ((TextView) login.findViewById(R.id.editTextLogin)).setText(OWNER);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("new secret");
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper after each
     * sleep so that results posted to it run.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false when the loop ends fails here.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void totpIsRegisteredEnabledWithItsCodeAskedForOnEmailChangeAndDisabled() throws Exception {
        // Holds the TOTP secret taken from the QR code text once registration reports it.
        List<String> secret = new ArrayList<>();
        TwoFactorByTOTPRegistrationInteractor registration = new TwoFactorByTOTPRegistrationInteractor(
                new TwoFactorByTOTPRegisterRepository(client, io), new TwoFactorByTOTPRegistrationInteractor.Callback() {
            @Override public void onFinished() { calls.add("finished"); }
            @Override public void showError(String message) { calls.add("error " + message); }
            @Override public void showQrCode() { calls.add("qr"); }
            @Override public void onRegistered(String s, String issuer, String account, String qrCode) {
                // Takes everything after "secret=" (7 characters long) up to the end of the QR
                // text.
                secret.add(qrCode.substring(qrCode.indexOf("secret=") + 7));
                calls.add("registered " + account);
            }
        });
        // Registers TOTP with an empty argument; the callback logs the account and captures the
        // secret.
        run(c -> registration.register2faByTOTP("", c));
        // The enable and disable interactors share one repository and one TwoFactorCalls object,
        // so both log into calls.
        TwoFactorAuthRepository repository = new TwoFactorAuthRepository(client, io);
        TwoFactorCalls callback = new TwoFactorCalls();
        TwoFactorAuthEnableInteractor enable = new TwoFactorAuthEnableInteractor(repository,
                settings.getInsensitiveKeyValueRepository(), callback);
        TwoFactorAuthDisableInteractor disable = new TwoFactorAuthDisableInteractor(repository,
                settings.getInsensitiveKeyValueRepository(), callback);
        // Asks the server directly for a security token for OWNER; the enable and disable calls
        // both use this token.
        String token = server.issueSecurityToken(OWNER);

        // An all-zero code is expected to be refused with "Invalid code." and to leave two-factor
        // off.
        run(c -> enable.enableTwoFactorAuth("000000", token, c));
        // Time step is milliseconds divided by 30,000, so each code covers a 30-second window; at
        // 90,000 ms the step is 3. The same code is reused by the later calls.
        String code = ApiServer.totp(secret.get(0), System.currentTimeMillis() / 30_000);
        run(c -> enable.enableTwoFactorAuth(code, token, c));
        // Enabling also writes settingsTwoFactorEnabled to the local settings.
        assertTrue(settings.getInsensitiveKeyValueRepository().getBoolean("settingsTwoFactorEnabled", false));
        ChangeEmailInteractor emailChange = changeEmail();
        // With two-factor on, the password alone is refused and the callback asks for the code.
        run(c -> emailChange.requestSecurityToken("new@example.com", hex("secret"), null, c));
        // Sending the same request again with the code completes the change.
        run(c -> emailChange.requestSecurityToken("new@example.com", hex("secret"), code, c));
        run(c -> disable.disableTwoFactorAuth(code, token, c));

        assertEquals(Arrays.asList("registered " + OWNER, "error Invalid code.", "enabled",
                "failure Enter the code from your app.", "changed", "disabled"), calls);
        // A default of true means this check passes only if the flag is stored as false, not
        // merely missing.
        assertFalse(settings.getInsensitiveKeyValueRepository().getBoolean("settingsTwoFactorEnabled", true));
        // The server keeps two-factor state under the new address after the e-mail change, and it
        // must be off there.
        assertFalse(server.twoFactorEnabledOf("new@example.com"));
    }

    /**
     * A single callback type for both interactors; it is an inner class so that it can append to
     * the outer calls list.
     */
    private class TwoFactorCalls implements TwoFactorAuthEnableInteractor.Callback, TwoFactorAuthDisableInteractor.Callback {
        @Override public void onTwoFactorEnabled() { calls.add("enabled"); }
        @Override public void onTwoFactorDisabled() { calls.add("disabled"); }
        @Override public void showCodeRequest() { calls.add("code"); }
        @Override public void showError(String message) { calls.add("error " + message); }
        @Override public void onRetryAfter(int seconds) { calls.add("retry " + seconds); }
        @Override public void onUnknownError() { calls.add("unknown"); }
        @Override public void onTimeout() { calls.add("timeout"); }
        @Override public void onForbidden() { calls.add("forbidden"); }
    }
}
