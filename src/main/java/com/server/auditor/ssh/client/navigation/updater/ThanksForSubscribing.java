/*
 * Shows a thank-you screen after a subscription and then routes the user onward. On phones the
 * screen is locked to portrait, it inflates its layout, and it resets the stored trial-promo flag.
 * The finish button sends users who are not logged in into the registration flow of LoginActivity.
 * Logged-in users go back to their profile, and in both cases this activity then closes.
 */
package com.server.auditor.ssh.client.navigation.updater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs;

public class ThanksForSubscribing extends TransparentStatusBarActivity {

    private void lockOrientationForPhone() {
        // Tablets keep free rotation, and only non-tablet devices are forced into portrait.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void start(Context callingContext) {
        Intent thanksForSubscribing = new Intent(callingContext, ThanksForSubscribing.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of this screen
        // instead of stacking a duplicate.
        thanksForSubscribing.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callingContext.startActivity(thanksForSubscribing);
    }

    @Override
    protected int getContentViewType() {
        super.getContentViewType();
        // The value from super is ignored, and the fixed view type 1 is returned.
        return 1;
    }

    public void finishAction(View v) {
        if (!AppSettings.getInstance().isLoggedIn()) {
            Intent registrationIntent = new Intent(getApplicationContext(), LoginActivity.class);
            registrationIntent.setAction("registrationFlowAction");
            // The registration arguments ask for no trial account and are passed as intent extras.
            Bundle b = new RegistrationArgs.Builder()
                    .setNeedTrialAccount(false)
                    .build()
                    .toBundle();

            registrationIntent.putExtras(b);

            startActivity(registrationIntent);
        } else {
            Intent restoreUserIntent = new Intent(this, UserProfileActivity.class);
            restoreUserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restoreUserIntent);
        }

        // This runs after either branch, so the thank-you screen is removed from the back stack
        // once the user has been routed onward.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and before the layout is set.
        lockOrientationForPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanks_for_subscribing_layout);

        // The flag is written as false with apply, which saves it asynchronously.
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", false).apply();
    }
}
