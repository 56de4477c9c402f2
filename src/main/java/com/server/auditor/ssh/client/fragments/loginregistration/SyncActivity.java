/*
 * A screen with one sync switch. If sync is already enabled, the switch shows on and cannot be
 * changed. Otherwise, checking the switch, directly or by tapping the bottom layout, starts
 * LoginActivity's registration flow after a short delay. The screen closes when that flow returns
 * result code 1 or 2. updateSyncSwitch runs in both onCreate and onResume, so returning from the
 * flow reflects the current setting.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs;

public final class SyncActivity extends TransparentStatusBarActivity {
    /**
     * An empty holder with a private constructor, and this field is its only instance.
     */
    public static final Companion Companion = new Companion();
    private ActivityResultLauncher<Intent> activityLauncher;

    private static final void handleActivityResult(SyncActivity syncActivity, ActivityResult result) {
        int resultCode = result.getResultCode();
        // Any other code, such as RESULT_CANCELED (0), leaves this screen open.
        if (resultCode == 1 || resultCode == 2) {
            syncActivity.finish();
        }
    }

    public SyncActivity() {
        SyncActivity activity = this;
        // Registration happens in the constructor because registerForActivityResult must be called
        // before the activity reaches STARTED.
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(activity, result));
        this.activityLauncher = registerForActivityResult;
    }

    private final void startRegistrationFlow() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setAction("registrationFlowAction");
        // The registration intent carries a fixed feature type and asks for a trial account. The
        // result comes back through handleActivityResult.
        Bundle bundle = new RegistrationArgs.Builder().setFeatureType(117)
                .setNeedTrialAccount(true).build().toBundle();
        intent.putExtras(bundle);
        this.activityLauncher.launch(intent);
    }

    private final void updateSyncSwitch() {
        // When enabled, the switch is locked on and the bottom layout's click listener is removed,
        // so taps do nothing.
        if (AppSettings.getInstance().isSyncEnabled()) {
            ((Switch) findViewById(ViewIds.switch_sync)).setChecked(true);
            ((Switch) findViewById(ViewIds.switch_sync)).setClickable(false);
            ((ConstraintLayout) findViewById(ViewIds.bottom_layout)).setOnClickListener(null);

        } else {
            ((Switch) findViewById(ViewIds.switch_sync)).setChecked(false);
            ((Switch) findViewById(ViewIds.switch_sync)).setClickable(true);
            // The listeners are attached again each time this runs, replacing the earlier ones.
            SyncActivity activity = this;

            ((Switch) findViewById(ViewIds.switch_sync))
                    .setOnCheckedChangeListener((button, isChecked) -> onSwitchChanged(activity, button, isChecked));

            ((ConstraintLayout) findViewById(ViewIds.bottom_layout))
                    .setOnClickListener(view -> onBottomLayoutClick(activity, view));
        }
    }

    private static final void onSwitchChanged(SyncActivity activity, CompoundButton compoundButton, boolean isChecked) {
        // Only checking the switch starts registration, and unchecking does nothing. The 250 ms
        // delay is posted on the switch's handler.
        if (isChecked) {
            compoundButton.getHandler().postDelayed(() -> launchRegistration(activity), 250L);
        }
    }

    private static final void launchRegistration(SyncActivity activity) {
        activity.startRegistrationFlow();
    }

    /**
     * Flips the switch, which fires the same checked-change listener as tapping the switch itself.
     */
    private static final void onBottomLayoutClick(SyncActivity activity, View view) {
        ((Switch) activity.findViewById(ViewIds.switch_sync)).setChecked(!((Switch) activity.findViewById(ViewIds.switch_sync)).isChecked());
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    protected int getStatusBarStyle() {
        super.getStatusBarStyle();
        // The super call runs, but its result is replaced by 1.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        updateSyncSwitch();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the flow returned without enabling sync, the switch is set back to off. The listener
        // ignores false, so this does not launch registration again.
        updateSyncSwitch();
    }
}
