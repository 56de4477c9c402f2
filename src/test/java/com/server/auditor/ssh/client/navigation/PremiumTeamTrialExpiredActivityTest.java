/*
 * Checks the screen the main activity starts for a premium user whose team trial has expired.
 * openFromMain stores a signed-in user with account type "Premium" and the expired team-trial
 * plan, launches the main activity, polls for the intent it starts, and builds that intent into
 * the screen. The tests cover hiding the team lists and the decide-later choice, the
 * account-management link, and copying the support address when no e-mail app can be opened.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An expired team trial beside a personal subscription opens its screen from the main activity. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTeamTrialExpiredActivityTest {

    /** Opens the screen the way the main activity does for an expired premium team trial. */
    private static PremiumTeamTrialExpiredActivity openFromMain() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        // Set before the main activity is launched, along with the stored key and the account
        // fields below.
        settings.setOnboardingCompleted(true);
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        // Written under its raw key with commit, which writes synchronously, so the value is in
        // place before the main activity reads the settings.
        settings.getInsensitiveKeyValueRepository().edit().putString("key_account_user_type", "Premium").commit();
        settings.setAccountPlan("Premium Team Trial Expired");
        settings.apply();
        // The main activity decides on its own to open the screen; the test only watches for the
        // intent it starts.
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Intent started = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the looper each time;
        // getNextStartedActivity returns null until the main activity has started something.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(started);
        // The first activity started must be this screen and not some other one.
        assertEquals(PremiumTeamTrialExpiredActivity.class.getName(), started.getComponent().getClassName());

        PremiumTeamTrialExpiredActivity screen = Robolectric.buildActivity(PremiumTeamTrialExpiredActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void premiumTeamSeesTheScreenWithoutTheTeamAndCanDecideLater() throws Exception {
        PremiumTeamTrialExpiredActivity screen = openFromMain();
        // Both team lists are hidden, since this user has no team data.
        assertEquals(View.GONE, screen.findViewById(R.id.groups_list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.members_list).getVisibility());
        screen.findViewById(R.id.decide_later_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Decide-later closes the screen and stores the time it was shown; the default of -1 means
        // no time was stored, so any positive value proves one was written.
        assertTrue(AppSettings.getInstance().getInsensitiveKeyValueRepository().getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L) > 0);
    }

    @Test
    public void manageAccountOpensTheAccountPage() throws Exception {
        PremiumTeamTrialExpiredActivity screen = openFromMain();
        screen.findViewById(R.id.account_management_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The account page opens with the signed-in user's e-mail as a query parameter.
        assertEquals("https://account.example/?email=ann@example.com",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnEmailAppTheSupportAddressIsCopied() throws Exception {
        PremiumTeamTrialExpiredActivity screen = openFromMain();
        // With checkActivities on, Robolectric throws when no installed activity can handle an
        // intent, so starting an e-mail app fails here the way it would on a device without one.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.findViewById(R.id.get_more_time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the app's support-address string resource.
        assertEquals(screen.getString(R.string.support_email_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
