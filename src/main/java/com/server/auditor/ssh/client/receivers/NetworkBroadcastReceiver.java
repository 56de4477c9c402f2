/*
 * Turns connectivity broadcasts into listener calls. A broadcast without the no-connectivity flag
 * reports the network as available, at most once per 5-second window, while one with the flag
 * reports it lost every time. The listener is optional and may be set or replaced at any time.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import timber.log.Timber;

import com.server.auditor.ssh.client.network.NetworkListener;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkListener listener;

    /**
     * Time in milliseconds of the last availability event passed on; 0 means none has been passed
     * on yet.
     */
    private long lastEventTime = 0;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Timber.d("---NetworkCallback NetworkBroadcastReceiver onReceive noConnectivity %s", noConnectivity);

        if (!noConnectivity) {
            long currentTime = System.currentTimeMillis();

            // Ignore repeated connectivity events arriving within 5 seconds
            if(lastEventTime == 0 || Math.abs(currentTime - lastEventTime) >= 5000) {
                // Only events that are passed on restart the window. For example, events at 0 s, 3
                // s and 6 s are passed on at 0 s and 6 s only.
                lastEventTime = currentTime;
                if (listener != null) {
                    listener.onNetworkAvailable();
                }
            }
        } else {
            if (listener != null) {
                listener.onNetworkLost();
            }
        }
    }
}
