package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/** Receives the result of each request SyncServiceHelper sends: its code and a bundle naming the action. */
public interface SyncCallbackResultReceiver {
    void onServiceCallback(int resultCode, Bundle resultData);
}
