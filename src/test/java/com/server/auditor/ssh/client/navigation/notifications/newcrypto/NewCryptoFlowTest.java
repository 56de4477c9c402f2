/*
 * Walks the move to new encryption, opened from the drawer, for an account signed in with a key
 * stored in setup. The activity swaps fragments in fragment_container; tests wait on the current
 * fragment's class and read views from its root. The main test goes from the intro to the code
 * screen, on to a breach check, a wrong code and then the right code, and ends on the migrated
 * screen. The other tests cover an account that already has a key set and a server that is
 * stopped. Each test stops its own server.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The move to the new encryption from the drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewCryptoFlowTest {
    private static final String EMAIL = "user@example.com";
    /**
     * The passphrase that the first test registers as breached 42 times.
     */
    private static final String BREACHED = "Tr0ub4dor&3 horse staple";
    private final ApiServer server = new ApiServer();

    @Before
    public void signIn() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        server.addAccount(EMAIL, "secret");
        // Signs the app in as EMAIL with the key the server issued for it.
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(), new ApiKey(EMAIL, server.apiKeyOf(EMAIL), null, null));
        AppSettings.getInstance().apply();
        AppSettings.getInstance().setOnboardingCompleted(true);
    }

    /**
     * Each round advances the paused main looper's clock by 100 ms, runs what is due, then sleeps
     * 10 ms for server replies. 500 rounds cover 50 seconds of looper time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static NewCryptoActivity openFromDrawer() {
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.new_crypto_item, 0);
        // The drawer item only starts an intent, and the activity is built from that intent here.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewCryptoActivity.class, started).setup().get();
    }

    /**
     * Returns null before any fragment is added; instanceof is false on null, so the waits keep
     * polling.
     */
    private static Fragment screen(NewCryptoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static TextView view(NewCryptoActivity activity, int id) {
        // requireView throws if the current fragment has no view yet.
        return screen(activity).requireView().findViewById(id);
    }

    @Test
    public void movesFromTheIntroThroughTheBreachCheckToDone() throws Exception {
        server.addBreach(BREACHED, 42);
        NewCryptoActivity activity = openFromDrawer();
        waitFor(() -> screen(activity) instanceof WelcomeFragment);
        view(activity, R.id.continue_button).performClick();
        // Waits for both the code screen and a code issued on the server.
        waitFor(() -> screen(activity) instanceof CodeFragment && server.newCryptoCodeOf(EMAIL) != null);
        // Before the code screen, the app ran a full sync and asked for its key sets.
        assertTrue(server.historyOf(EMAIL).contains("POST /api/v1/sync/full/"));
        assertTrue(server.historyOf(EMAIL).contains("GET /api/v1/keysets/my/"));

        String code = server.newCryptoCodeOf(EMAIL);
        // Prefixing "X" makes the code wrong while keeping the right digits.
        view(activity, R.id.enter_verification_code_field).setText("X" + code);
        view(activity, R.id.passphrase_input_field).setText(BREACHED);
        view(activity, R.id.check_password_hibp_events).performClick();
        // The warning carries the breach count the server reported.
        waitFor(() -> view(activity, R.id.password_strength_warning).getText().toString().contains("42"));

        // A passphrase not registered as breached, which lets the enable button turn on.
        view(activity, R.id.passphrase_input_field).setText("violet quartz meadow 1987 lantern");
        waitFor(() -> view(activity, R.id.enable_new_crypto_button).isEnabled());
        // Recorded to show that a wrong code keeps the user on the same screen.
        String title = view(activity, R.id.title).getText().toString();
        view(activity, R.id.enable_new_crypto_button).performClick();
        // The wrong-code message uses the plural form for a count of 1.
        String wrongCode = activity.getResources().getQuantityString(R.plurals.new_crypto_invalid_code, 1, 1);
        waitFor(() -> wrongCode.equals(view(activity, R.id.sending_code_status).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // the resend countdown runs out
        // Once the countdown has run out the message is unchanged, and neither the title nor the
        // hidden breach status has moved.
        assertEquals(wrongCode, view(activity, R.id.sending_code_status).getText().toString());
        assertEquals(title, view(activity, R.id.title).getText().toString());
        assertEquals(View.GONE, view(activity, R.id.hibp_checking_status).getVisibility());
        view(activity, R.id.enter_verification_code_field).setText(code);
        // Editing the code field replaces the wrong-code message with the resend label.
        assertEquals(activity.getString(R.string.new_crypto_resend_code), view(activity, R.id.sending_code_status).getText().toString());

        view(activity, R.id.enable_new_crypto_button).performClick();
        waitFor(() -> screen(activity) instanceof AlreadyMigratedFragment);
        // The server now holds the account's key set, and the app records the migration.
        assertNotNull(server.keySetOf(EMAIL));
        assertTrue(AppSettings.getInstance().isNewCryptoMigration());

        view(activity, R.id.done_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        server.stop();
    }

    @Test
    public void anAccountWithAKeySetIsAlreadyMigrated() throws Exception {
        // A key set already on the server makes Continue lead straight to the migrated screen, and
        // no code is issued.
        server.setKeySet(EMAIL, "public", "sealed");
        NewCryptoActivity activity = openFromDrawer();
        view(activity, R.id.continue_button).performClick();
        waitFor(() -> screen(activity) instanceof AlreadyMigratedFragment);
        assertTrue(AppSettings.getInstance().isNewCryptoMigration());
        assertNull(server.newCryptoCodeOf(EMAIL));
        server.stop();
    }

    @Test
    public void serverDownShowsTheOfflineScreenWhichCloses() throws Exception {
        // Stopped before opening, so the app's requests fail and the offline screen appears.
        server.stop();
        NewCryptoActivity activity = openFromDrawer();
        view(activity, R.id.continue_button).performClick();
        waitFor(() -> screen(activity) instanceof OfflineErrorFragment);
        assertFalse(AppSettings.getInstance().isNewCryptoMigration());
        screen(activity).requireView().findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        // Closing the offline screen cancels and leaves the migration flag unset.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
