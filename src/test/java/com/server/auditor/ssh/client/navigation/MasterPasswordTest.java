/*
 * Covers what happens when the server refuses the stored API key during a sync.
 * signInWithAStaleKey stores a key for a real account that differs from the one the server issued,
 * so the full sync started in syncUnauthorized is refused and the main activity starts the
 * master-password activity, which the helper then builds and returns. The tests type a password,
 * and a code when two-factor is on, and then check the result code, the new stored key and the
 * cleared unauthorized flag. The last test first inserts an unsynced host row, which puts the form
 * into the variant that lists data about to be lost and asks for the e-mail.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The server refuses the stored API key during a sync: the main activity asks the master password again. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {
    private static final String EMAIL = "user@example.com";
    private final ApiServer server = new ApiServer();

    @Before
    public void signInWithAStaleKey() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        // The server's account uses password "secret", the right answer for the master-password
        // screen.
        server.addAccount(EMAIL, "secret");
        AppSettings settings = AppSettings.getInstance();
        // Set before the main activity is launched, like the stored key below.
        settings.setOnboardingCompleted(true);
        // "revoked" is not the key the server issued for EMAIL, so authorised requests made with
        // it are refused.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey(EMAIL, "revoked", null, null));
        settings.apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks once before idling so a condition that already holds costs nothing, then polls up to
     * 2000 rounds of 10 ms (about 20 s).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 2000 && !met; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /** A sync answered "unauthorized" opens the master password flow from the main activity. */
    private MasterPasswordActivity syncUnauthorized() throws Exception {
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        // The sync is started directly instead of waiting for the activity to schedule one.
        App.getInstance().getSyncServiceHelper().startFullSync();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent has to be kept from
        // the same call that found it.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(MasterPasswordActivity.class.getName(), next[0].getComponent().getClassName());
        // The recorded intent is built into a real activity so its views can be driven.
        MasterPasswordActivity activity = Robolectric.buildActivity(MasterPasswordActivity.class, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void confirm(MasterPasswordActivity activity, String password) {
        ((TextView) activity.findViewById(R.id.master_password_input_field)).setText(password);
        activity.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void rightPasswordLogsInAgainAndWrongOneIsRefused() throws Exception {
        MasterPasswordActivity activity = syncUnauthorized();

        confirm(activity, "wrong");
        // MaterialEditText keeps its own error text, and the test reads it from there.
        MaterialEditText field = activity.findViewById(R.id.master_password_input_field);
        waitFor(() -> field.getError() != null);
        // The wrong password is reported with the incorrect-password string and the activity stays
        // open.
        assertEquals(activity.getString(R.string.incorrect_password), field.getError().toString());
        assertFalse(activity.isFinishing());

        confirm(activity, "secret");
        waitFor(activity::isFinishing);
        assertEquals(MasterPasswordActivity.RESULT_LOGGED_IN, shadowOf(activity).getResultCode());
        // On success the stored key is replaced by the one the server issued for the account.
        assertEquals(server.apiKeyOf(EMAIL), AppSettings.getInstance().getApiKey().getKey());
        // The unauthorized flag is read with default false, so it passes whether the flag was
        // cleared or removed.
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean(SyncServiceHelper.UNAUTHORIZED_REQUEST, false));
    }

    @Test
    public void twoFactorAccountGoesOnThroughTheCodeScreen() throws Exception {
        // Two-factor is switched on at the server before the sync, so the right password leads to
        // a code step instead of finishing.
        String secret = server.enableTotp(EMAIL);
        MasterPasswordActivity activity = syncUnauthorized();
        confirm(activity, "secret");
        waitFor(() -> activity.findViewById(R.id.totp_2fa_code_input_field) != null);
        ((TextView) activity.findViewById(R.id.totp_2fa_code_input_field)).setText(ApiServer.totp(secret, System.currentTimeMillis() / 30_000));
        activity.findViewById(R.id.confirm_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals(MasterPasswordActivity.RESULT_LOGGED_IN, shadowOf(activity).getResultCode());
    }

    @Test
    public void expiredFormWithUnsyncedDataRefusesAnEmptyEmail() throws Exception {
        // The row is written straight into the database, bypassing sync, so the form has one
        // unsynced host to report.
        ContentValues host = new ContentValues();
        host.put("status", 1);
        host.put("alias", "web");
        App.getInstance().getDbHelper().getWritableDatabase().insert("hosts", null, host);
        MasterPasswordActivity activity = syncUnauthorized();
        TextView lost = activity.findViewById(R.id.lost_data_value);
        assertNotNull(lost);
        // The summary lists the host count followed by the other category the form reports.
        assertEquals("1 hosts, Autocomplete suggestions", lost.getText().toString());

        MaterialEditText email = activity.findViewById(R.id.email_input_field);
        // The e-mail field starts with the signed-in account.
        assertEquals(EMAIL, email.getText().toString());
        // Cleared so that unlock runs into the format check even though the password is right.
        email.setText("");
        ((TextView) activity.findViewById(R.id.master_password_input_field)).setText("secret");
        activity.findViewById(R.id.unlock_button).performClick();
        // The check runs on the click, so one idle is enough before reading the error.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.error_incorrect_format), email.getError().toString());
        assertFalse(activity.isFinishing());
    }
}
