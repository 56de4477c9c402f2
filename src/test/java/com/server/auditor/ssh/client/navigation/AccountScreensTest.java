/*
 * Exercises the account screens reached from the main activity's navigation drawer: changing the
 * e-mail, changing the password while two-factor is on, and enabling or disabling two-factor with
 * an authenticator app or Authy. Before each test, signIn registers a trial account through the
 * real registration repository, stores the server's API key for it and launches the drawer
 * activity; stopServer shuts the server and the dispatcher afterwards. Each test fires a drawer
 * item, builds the recorded intent into a real activity and then polls with await, which sleeps
 * and drains the main looper so callbacks from background requests can run. Codes come from the
 * test's own totp, and a code one above the right one is entered first to reach the rejection
 * path.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import apiserver.ApiServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-mail and two-factor screens, opened from the drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Account registered in signIn; it stays the stored username unless the e-mail test changes
     * it.
     */
    private static final String OWNER = "owner@example.com";

    /**
     * Single-thread dispatcher handed to the registration repository; it is closed in stopServer
     * so its thread does not outlive the test.
     */
    private final ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own server and
     * fresh state.
     */
    private final ApiServer server = new ApiServer();
    private AppSettings settings;
    private SshNavigationDrawerActivity main;

    @Before
    public void signIn() throws Exception {
        // The address returned by start is put into ApiClient's base-URL property before any
        // client or activity is created.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        settings = AppSettings.getInstance();
        // The key is supplied through a method reference, so the client asks settings for the key
        // each time instead of holding one value.
        ApiClient client = new ApiClient(settings::getApiKey);
        // runBlocking holds the test thread until the trial registration coroutine finishes, so
        // the account with password "secret" exists before its key is fetched.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new TrialRegistrationApiRepository(
                client, io, new Gson()).trialRegistration(new UserTrial(OWNER, "secret"), c));
        // Stores the key the server issued for OWNER, so the app starts out signed in as that
        // account.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey(OWNER, server.apiKeyOf(OWNER), null, null));
        // Applied before the main activity is set up so it starts with the stored key.
        settings.apply();
        // setupActivity drives the activity through create, start and resume.
        main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
        io.close();
    }

    /**
     * Fires the menu item as a tap would, then idles the looper so the navigation it posts runs
     * and its intent is recorded on the main activity.
     */
    private void openFromDrawer(int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), and idles the main looper each round so
     * results posted from other threads are delivered; the final assertion fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns false instead of failing when the layout is not inflated yet, because await calls it
     * while the screen is still changing.
     */
    private static boolean hasError(Activity activity, int layout) {
        TextInputLayout field = activity.findViewById(layout);
        return field != null && field.getError() != null;
    }

    @Test
    public void emailIsChangedOnceThePasswordIsRightAndTheNewOneLogsIn() throws Exception {
        openFromDrawer(R.id.change_email_item);
        // Robolectric records the started intent instead of launching it, so the flow activity is
        // built from that intent here.
        Activity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText email = flow.findViewById(R.id.email_input_field);
        // The e-mail field is filled from the account asynchronously; typing before it arrives
        // could be overwritten.
        await(() -> OWNER.equals(email.getText().toString()));
        email.setText("new@example.com");
        ((EditText) flow.findViewById(R.id.edit_text_password)).setText("wrong");
        flow.findViewById(R.id.confirm_button).performClick();
        await(() -> hasError(flow, R.id.password_input_layout));
        // After the wrong password the stored username must still be the old one.
        assertEquals(OWNER, ApiKeyStore.INSTANCE.load(settings.getKeyValueStorage()).getUsername());

        ((EditText) flow.findViewById(R.id.edit_text_password)).setText("secret");
        flow.findViewById(R.id.confirm_button).performClick();
        // The flow finishes itself only on success.
        await(flow::isFinishing);
        assertEquals("new@example.com", ApiKeyStore.INSTANCE.load(settings.getKeyValueStorage()).getUsername());

        // logIn gives up after about 2 s, so an activity still open at that point counts as the
        // old e-mail being refused.
        assertFalse(logIn(OWNER, "secret").isFinishing());
        LoginActivity login = logIn("new@example.com", "secret");
        // logIn may return before the login completes, so await extends the wait for success.
        await(login::isFinishing);
    }

    /** Logs in as the drawer's login header does. */
    private LoginActivity logIn(String email, String password) throws InterruptedException {
        // The action string picks the login flow that the drawer header starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(main, LoginActivity.class).setAction("loginFlowAction")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.findViewById(R.id.editTextLogin)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // At most 40 rounds of 50 ms (about 2 s), and it returns whether or not the login
        // finished, so callers can test for refusal or keep waiting.
        for (int i = 0; i < 40 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    /** Opens the two-factor flow from the drawer, chooses the provider to enable, enters the account's password. */
    private Activity twoFactorFlow(int item, int provider) throws Exception {
        openFromDrawer(item);
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity flow = Robolectric.buildActivity(RequireTwoFactorAuthActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the enable flow lists providers; the disable flow goes straight to the password,
        // and the provider argument is then ignored.
        if (item == R.id.two_factor_enable_item) {
            RecyclerView providers = flow.findViewById(R.id.recycler_two_factor_providers);
            // The RecyclerView has no children until it is measured and laid out; a 1000 by 1000
            // area is large enough for the provider rows, so getChildAt finds one. The tests pass
            // 0 for the authenticator-app path and 1 for Authy.
            providers.measure(0, 0);
            providers.layout(0, 0, 1000, 1000);
            providers.getChildAt(provider).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The password step appears only after the chosen step has loaded, so the test waits for
        // the field.
        await(() -> flow.findViewById(R.id.edit_text_password) != null);
        ((EditText) flow.findViewById(R.id.edit_text_password)).setText("secret");
        flow.findViewById(R.id.confirm_button).performClick();
        // Returns as soon as the confirm click is made; each caller waits for whatever step should
        // come next.
        return flow;
    }

    /**
     * Idles the looper between typing and clicking so the screen can react to the new text before
     * the click; the confirm button starts disabled, as the password test checks.
     */
    private static void enterCode(Activity flow, String code) {
        ((EditText) flow.findViewById(R.id.totp_2fa_code_input_field)).setText(code);
        shadowOf(Looper.getMainLooper()).idle();
        flow.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void totpIsRegisteredEnabledWithTheShownSecretAndDisabled() throws Exception {
        Activity enabling = twoFactorFlow(R.id.two_factor_enable_item, 0);
        await(() -> enabling.findViewById(R.id.totp_2fa_code_field) != null);
        // The secret the screen shows is the one the codes are computed from, so success proves
        // the app shows the secret the server stored.
        String secret = ((TextView) enabling.findViewById(R.id.totp_2fa_code_field)).getText().toString();
        enabling.findViewById(R.id.confirm_button).performClick();
        await(() -> enabling.findViewById(R.id.totp_2fa_code_input_field) != null);

        String code = totp(secret);
        // Adding one modulo 1,000,000 always gives a different six-digit code; for example
        // "999999" becomes 1,000,000 % 1,000,000 = 0, printed as "000000".
        enterCode(enabling, String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        await(() -> hasError(enabling, R.id.totp_2fa_code_input_layout));
        // A rejected code must leave two-factor off on the server.
        assertFalse(server.twoFactorEnabledOf(OWNER));
        enterCode(enabling, code);
        await(enabling::isFinishing);
        assertEquals(RequireTwoFactorAuthActivity.resultCodeTwoFactorEnabled, shadowOf(enabling).getResultCode());
        assertTrue(server.twoFactorEnabledOf(OWNER));

        // The same account and secret are used to turn two-factor off again.
        Activity disabling = twoFactorFlow(R.id.two_factor_disable_item, 0);
        await(() -> disabling.findViewById(R.id.totp_2fa_code_input_field) != null);
        // A fresh code is computed because time may have moved on to a new 30-second step.
        enterCode(disabling, totp(secret));
        await(disabling::isFinishing);
        assertEquals(RequireTwoFactorAuthActivity.resultCodeTwoFactorDisabled, shadowOf(disabling).getResultCode());
        assertFalse(server.twoFactorEnabledOf(OWNER));
    }

    @Test
    public void withTotpOnThePasswordIsChangedByTheAppsCodeAndTheNewOneLogsIn() throws Exception {
        // Two-factor is turned on directly at the server, and its secret is kept for computing
        // codes later.
        String secret = server.enableTotp(OWNER);
        openFromDrawer(R.id.change_password_item);
        Activity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) flow.findViewById(R.id.old_password)).setText("secret");
        ((EditText) flow.findViewById(R.id.new_password)).setText("better");
        flow.findViewById(R.id.change_password_button).performClick();
        await(() -> flow.findViewById(R.id.totp_2fa_code_input_field) != null);
        // With the code field still empty, confirm must be disabled.
        assertFalse(flow.findViewById(R.id.confirm_button).isEnabled());

        String code = totp(secret);
        enterCode(flow, String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        await(() -> hasError(flow, R.id.totp_2fa_code_input_layout));
        // The wrong code keeps the flow open and the password unchanged.
        assertFalse(flow.isFinishing());
        // A login with the old password still reaches its code step in the middle of the flow,
        // showing the change has not happened yet.
        LoginActivity before = logIn(OWNER, "secret");
        await(() -> before.findViewById(R.id.totp_2fa_code_input_field) != null);
        // The code computed before is reused here, so this step needs to run within the same
        // 30-second step as when totp was called.
        enterCode(flow, code);
        await(flow::isFinishing);

        LoginActivity old = logIn(OWNER, "secret");
        // The old password is refused with an error on the login field.
        await(() -> ((TextView) old.findViewById(R.id.editTextLogin)).getError() != null);
        LoginActivity login = logIn(OWNER, "better");
        await(() -> login.findViewById(R.id.totp_2fa_code_input_field) != null);
        enterCode(login, totp(secret));
        await(login::isFinishing);
    }

    @Test
    public void authyIsEnabledByTheFirstCodeTextedToTheRegisteredPhone() throws Exception {
        Activity flow = twoFactorFlow(R.id.two_factor_enable_item, 1);
        // The Authy instructions step appears first; confirm moves on to the phone step.
        await(() -> flow.findViewById(R.id.authy_instruction_link) != null);
        flow.findViewById(R.id.confirm_button).performClick();
        await(() -> flow.findViewById(R.id.edit_text_phone) != null);
        ((EditText) flow.findViewById(R.id.edit_text_phone)).setText("+15551234567");
        flow.findViewById(R.id.confirm_button).performClick();
        await(() -> flow.findViewById(R.id.totp_2fa_code_input_field) != null);
        // The server keeps the last one-time code it produced for the account; entering it stands
        // for reading the text on the phone.
        enterCode(flow, server.lastOtpOf(OWNER));
        await(flow::isFinishing);
        assertEquals(RequireTwoFactorAuthActivity.resultCodeTwoFactorEnabled, shadowOf(flow).getResultCode());
        assertTrue(server.twoFactorEnabledOf(OWNER));
    }

    /** RFC 6238: HMAC-SHA1 over the 30-second step, six digits. */
    private static String totp(String base32) throws Exception {
        // Each base32 character carries 5 bits, so n characters give n*5/8 bytes; 16 characters
        // are 80 bits, which is 10 bytes. Padding is counted here but skipped below, so only
        // key.position() bytes are handed to the key spec.
        ByteBuffer key = ByteBuffer.allocate(base32.length() * 5 / 8);
        int bits = 0, buffer = 0;
        for (char c : base32.replace("=", "").toUpperCase().toCharArray()) {
            // Shifts in 5 bits per character; bits pushed off the top of the int are lost, but at
            // most 12 bits are still unread at any time, so the bytes written are unaffected.
            buffer = (buffer << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                // Writes the top 8 of the unread bits; after two characters bits is 10, so buffer
                // >> 2 is written and 2 bits carry over.
                key.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.array(), 0, key.position(), "HmacSHA1"));
        // The counter is Unix milliseconds divided by 30,000, written as 8 big-endian bytes, the
        // byte order ByteBuffer uses by default.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000).array());
        // The low nibble of the last byte picks an offset from 0 to 15; an HMAC-SHA1 result is 20
        // bytes, so offset + 3 is at most 18 and stays inside it.
        int offset = hash[hash.length - 1] & 0xf;
        // Masking the first byte with 0x7f drops the sign bit, leaving a non-negative 31-bit
        // number.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // Keeps the last six decimal digits, padded with leading zeros.
        return String.format("%06d", binary % 1_000_000);
    }
}
