package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.auditor.ssh.client.app.TermiusApplication;

/** Whether the device is online, which the features that need the server depend on. */
public class ConnectivityChecker {
    public boolean isFeatureEnabled() {
        ConnectivityManager manager = (ConnectivityManager) TermiusApplication.getTermiusAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
