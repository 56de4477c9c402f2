/*
 * Checks the connectivity receiver that the main activity registers. The first test finds that
 * receiver through the shadow application, swaps in a recording listener and sends a
 * no-connectivity broadcast followed by two plain ones, expecting only "lost" then "available".
 * The second signs an account in against a local ApiServer, toggles connectivity, and waits until
 * the server has recorded exactly one full sync.
 */
package com.server.auditor.ssh.client.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.network.NetworkListener;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {

    @Test
    public void mainActivityReceiverReportsConnectivityChanges() {
        Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Exactly one receiver for the connectivity action means the activity registered it once.
        assertEquals(1, receivers.size());
        List<String> events = new ArrayList<>();
        ((NetworkBroadcastReceiver) receivers.get(0)).setListener(new NetworkListener() {
            @Override
            public void onNetworkAvailable() {
                events.add("available");
            }

            @Override
            public void onNetworkLost() {
                events.add("lost");
            }
        });

        // The extra goes on a copy, so the original intent stays without it for the broadcasts
        // that follow.
        app.sendBroadcast(new Intent(intent).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(intent);
        app.sendBroadcast(intent); // within 5 s of the last one: dropped
        // sendBroadcast only queues delivery, and idling the main looper delivers all three before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("lost", "available"), events);
    }

    @Test
    public void theSyncWaitingForTheConnectionRunsWhenItComesBack() throws Exception {
        ApiServer server = new ApiServer();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        server.addAccount("ann@example.com", "secret");
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", server.apiKeyOf("ann@example.com"), null, null));
        settings.apply();
        Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(new Intent(intent).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(intent);
        // Polls up to 100 times at 50 ms, about 5 s, idling the looper each round until the server
        // counts a full sync.
        for (int i = 0; i < 100 && server.fullSyncsOf("ann@example.com") == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must be exactly 1, not just at least 1, so the restored connection must
        // trigger a single sync.
        assertEquals(1, server.fullSyncsOf("ann@example.com"));
        server.stop();
    }
}
