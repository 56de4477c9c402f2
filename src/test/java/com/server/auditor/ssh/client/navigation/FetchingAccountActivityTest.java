/*
 * Checks the account-fetching activity with the server running and with it stopped. signIn starts
 * the server, adds an account and stores that account's API key before any activity exists. Each
 * test then sets up the activity and polls with waitFor until it finishes or shows its error step.
 * The success test reads the server's request history to confirm the profile request was sent.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The fetching-account steps against the server stand-in: the account is fetched, or the error step shows. */
@RunWith(RobolectricTestRunner.class)
public class FetchingAccountActivityTest {
    private static final String EMAIL = "user@example.com";
    private final ApiServer server = new ApiServer();

    @Before
    public void signIn() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        server.addAccount(EMAIL, "secret");
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(), new ApiKey(EMAIL, server.apiKeyOf(EMAIL), null, null));
        AppSettings.getInstance().apply();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms (about 5 s), after which the
     * condition must hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fetchesTheSignedInAccount() throws Exception {
        FetchingAccountActivity activity = Robolectric.setupActivity(FetchingAccountActivity.class);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Asserting on the server's history shows the result came from an actual profile request
        // for this account.
        assertTrue(server.historyOf(EMAIL).contains("GET /api/v1/account/profile/"));
        server.stop();
    }

    @Test
    public void serverDownShowsTheErrorStepAndBackCancels() throws Exception {
        // Stopped before the activity is created, so its first request cannot reach the server.
        server.stop();
        FetchingAccountActivity activity = Robolectric.setupActivity(FetchingAccountActivity.class);
        // The error step is recognised by the fragment in fragment_container being an
        // ErrorFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(com.server.auditor.ssh.client.R.id.fragment_container) instanceof ErrorFragment);
        // The error step keeps the activity open until the user acts.
        assertFalse(activity.isFinishing());
        // Back from the error step finishes the activity with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
