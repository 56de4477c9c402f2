package com.server.auditor.ssh.client.network;

/**
 * Told by NetworkBroadcastReceiver when the connection comes back or goes away.
 */
public interface NetworkListener {
    void onNetworkAvailable();

    void onNetworkLost();
}
