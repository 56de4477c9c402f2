/*
 * Starts an ApiServer on a free port, points the app's API client at it through a system property,
 * and registers a team account for OWNER whose API key is stored in the app settings, so the app
 * starts signed in as that owner. waitFor polls a condition, idling the Robolectric main looper
 * between checks so work the app posts to the main thread can run.
 */
package com.server.auditor.ssh.client.team;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The server stand-in with a team trial owner signed in on this device. */
public final class SignedInServer {
    public static final String OWNER = "owner@example.com";
    public final ApiServer server = new ApiServer();

    public SignedInServer() throws Exception {
        // Port 0 lets the server pick a free port; the base URL it returns is published under the
        // property the app's ApiClient reads.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        server.addTeamAccount(OWNER, "secret");
        // The key stored is the one the server issued for OWNER, so the app's requests
        // authenticate as that account; apply then persists the settings.
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(), new ApiKey(OWNER, server.apiKeyOf(OWNER), null, null));
        AppSettings.getInstance().apply();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 20 seconds, so callers must check the condition again
        // themselves, as TeamScreensTest.await does.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
