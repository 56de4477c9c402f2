package com.server.auditor.ssh.client.app.logout;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;

/** Signs the account out of this device: its key leaves the secure store. */
public class LogoutHelper {
    private final Context context;

    public LogoutHelper(Context context) {
        this.context = context;
    }

    /** Logout confirmed in the account settings. */
    public void startExperimentalLogout() {
        logout(context);
    }

    public static void logout(Context context) {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStore.INSTANCE.clear(settings.getKeyValueStorage());
        settings.apply();
    }
}
