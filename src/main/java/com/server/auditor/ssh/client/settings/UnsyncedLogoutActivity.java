/*
 * Confirmation screen for logging out with unsynced changes. Logout starts the logout and closes
 * with RESULT_OK, and Cancel closes without setting a result.
 */
package com.server.auditor.ssh.client.settings;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;

/**
 * Asked before logging out while local changes have not reached the server: logging out anyway
 * loses them.
 */
public class UnsyncedLogoutActivity extends AppCompatActivity {
    public static final String EXTRA_LOGOUT_MODE = "logout_mode";
    public static final int LOGOUT_MODE_UNSYNCED = 1;
    /**
     * These are aliases with the same key and value as the pair above, so both pairs name one
     * extra.
     */
    public static final String EXTRA_ACTION = EXTRA_LOGOUT_MODE;
    public static final int ACTION_LOGOUT = LOGOUT_MODE_UNSYNCED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unsynced_logout_activity);
        findViewById(R.id.logout_button).setOnClickListener(view -> {
            App.getInstance().getLogoutHelper().startExperimentalLogout();
            setResult(Activity.RESULT_OK);
            finish();
        });
        // Leaves the default result, so the caller sees RESULT_CANCELED.
        findViewById(R.id.cancel_button).setOnClickListener(view -> finish());
    }
}
