package com.server.auditor.ssh.client.app.logout;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

/** Signs the account out of this device: its key, its synced data and its settings leave it. */
public class LogoutHelper {
    private final Context context;

    public LogoutHelper(Context context) {
        this.context = context;
    }

    /** Logout confirmed in the account settings. */
    public void startExperimentalLogout() {
        logout(context);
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
