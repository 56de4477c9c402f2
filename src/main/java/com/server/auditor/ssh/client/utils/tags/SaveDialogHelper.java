package com.server.auditor.ssh.client.utils.tags;

import android.app.Activity;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

/**
 * What follows an editor's save: a signed-in account sends the change to the server by a full
 * sync, whose result goes to the listener when one is given.
 */
public class SaveDialogHelper {

    private final Activity activity;
    private final SyncCallbackResultReceiver listener;
    private final SyncServiceHelper syncServiceHelper;

    public SaveDialogHelper(Activity activity, SyncCallbackResultReceiver listener,
                            SyncServiceHelper syncServiceHelper) {
        this.activity = activity;
        this.listener = listener;
        this.syncServiceHelper = syncServiceHelper;
    }

    public void onSaved() {
        if (!AppSettings.getInstance().isLoggedIn()) {
            return;
        }
        if (listener != null) {
            syncServiceHelper.addListener(listener);
        }
        syncServiceHelper.startFullSync();
    }
}
