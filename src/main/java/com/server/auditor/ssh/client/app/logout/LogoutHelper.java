package com.server.auditor.ssh.client.app.logout;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Bundle;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

/** Signs the account out of this device: its key, its synced data and its settings leave it. */
public class LogoutHelper {
    private final Context context;

    public LogoutHelper(Context context) {
        this.context = context;
    }

    /**
     * Logout confirmed in the account settings or on the unsynced-data screen: the server ends the
     * session first, as the key still signs that request; then, whatever it answered, the account
     * leaves this device.
     */
    public void startExperimentalLogout() {
        SyncServiceHelper helper = App.getInstance().getSyncServiceHelper();
        helper.addListener(new SyncCallbackResultReceiver() {
            @Override
            public void onServiceCallback(int resultCode, Bundle data) {
                if (!SyncServiceHelper.ACTION_LOGOUT.equals(data.getString(SyncServiceHelper.BUNDLE_ACTION))) return;
                helper.removeListener(this);
                logout(context);
            }
        });
        helper.startExperimentalLogout();
    }

    /** Once the server ended the session: signs out here and starts the app afresh. */
    public static void openStartScreen(Activity activity) {
        logout(activity);
        activity.startActivity(new Intent(activity, SshNavigationDrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void logout(Context context) {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStore.INSTANCE.clear(settings.getKeyValueStorage());
        settings.clearAccount();
        SQLiteDatabase database = App.getInstance().getDbHelper().getWritableDatabase();
        for (String table : DBHelper.TABLES) {
            database.delete(table, null, null);
        }
        settings.apply();
    }
}
