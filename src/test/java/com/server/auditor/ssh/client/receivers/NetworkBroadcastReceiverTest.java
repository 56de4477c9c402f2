package com.server.auditor.ssh.client.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.network.NetworkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {

    @Test
    public void mainActivityReceiverReportsConnectivityChanges() {
        Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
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

        app.sendBroadcast(new Intent(intent).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(intent);
        app.sendBroadcast(intent); // within 5 s of the last one: dropped
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("lost", "available"), events);
    }
}
