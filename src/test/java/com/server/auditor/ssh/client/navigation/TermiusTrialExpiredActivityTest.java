/*
 * Checks the plans screen the main activity opens when a trial has expired. startedByMainScreen
 * stores a signed-in user with the given account type and a period end in the past, clears the
 * promo-shown flag, launches the main activity and returns the first intent it starts, or null if
 * none comes within about 1 s. Tests build that intent into the plans screen and check its title
 * and three pages, that clicks without a completed purchase unlock nothing, that a purchase
 * through PurchasingSubscriptionManager finishes with RESULT_OK and starts the thanks screen, and
 * that back switches to a restore view that starts the account fetch. For a "Premium" user nothing
 * is started.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermiusTrialExpiredActivityTest {

    private Intent startedByMainScreen(String userType) throws InterruptedException {
        AppSettings settings = AppSettings.getInstance();
        settings.setOnboardingCompleted(true);
        // The promo-shown flag is reset to false before each launch.
        settings.getInsensitiveKeyValueRepository().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", false).commit();
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        // Both values are committed synchronously before the main activity starts; the period end
        // is already past for every test.
        settings.getInsensitiveKeyValueRepository().edit().putString("key_account_user_type", userType)
                .putString("key_user_account_period_until", "2020-01-01T00:00:00").commit();
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        Intent started = null;
        // Polls 50 times, 20 ms apart (about 1 s), and returns null if nothing was started, which
        // runningTrialOpensNothing depends on.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void expiredTrialOpensThePlansScreenWhichStays() throws Exception {
        Intent intent = startedByMainScreen("Trial expired");
        assertNotNull(intent);
        assertEquals(TermiusTrialExpiredActivity.class.getName(), intent.getComponent().getClassName());
        TermiusTrialExpiredActivity plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(plans.isFinishing());
        TextView title = plans.findViewById(R.id.header_title);
        assertEquals(plans.getString(R.string.trial_expired_choose_plan_title), title.getText().toString());
    }

    /**
     * Unlike the first test, the started component is not asserted here; the first test covers
     * that the intent is for the plans screen.
     */
    private TermiusTrialExpiredActivity openPlans() throws InterruptedException {
        Intent intent = startedByMainScreen("Trial expired");
        TermiusTrialExpiredActivity plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return plans;
    }

    @Test
    public void plansAreOfferedAndUnpaidBuyingUnlocksNothing() throws Exception {
        TermiusTrialExpiredActivity plans = openPlans();
        ViewPager pager = plans.findViewById(R.id.main_pager);
        // The pager offers three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.basic_plan_button).getVisibility());
        // Without the purchasing shadow no purchase completes, so the screen stays open and
        // premium stays locked.
        plans.findViewById(R.id.monthly_subscription_button).performClick();
        plans.findViewById(R.id.yearly_subscription_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(plans.isFinishing());
        assertFalse(AppSettings.getInstance().isPremiumFeaturesUnlocked());
    }

    @Test
    @Config(shadows = PurchasingSubscriptionManager.class, instrumentedPackages = "com.server.auditor.ssh.client.billing")
    public void completedPurchaseClosesThePlansWithSuccess() throws Exception {
        TermiusTrialExpiredActivity plans = openPlans();
        plans.findViewById(R.id.monthly_subscription_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The shadow reports the purchase during the click, so a single idle is enough for the
        // screen to finish.
        assertTrue(plans.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        assertEquals(ThanksForSubscribing.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingOffersRestoreWhichFetchesTheAccount() throws Exception {
        TermiusTrialExpiredActivity plans = openPlans();
        // The first back press does not close the screen; it swaps the subscription buttons for
        // the restore option.
        plans.onBackPressed();
        assertFalse(plans.isFinishing());
        assertEquals(View.GONE, plans.findViewById(R.id.monthly_subscription_button).getVisibility());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.restore_subscription_button).getVisibility());
        plans.findViewById(R.id.restore_subscription_button).performClick();
        // Restore starts the account-fetching activity for a result, so the intent is read from
        // the for-result record.
        Intent fetching = shadowOf(plans).getNextStartedActivityForResult().intent;
        assertEquals(FetchingAccountActivity.class.getName(), fetching.getComponent().getClassName());
    }

    @Test
    public void runningTrialOpensNothing() throws Exception {
        // A "Premium" user gets no start within the polling window, so the helper returns null.
        assertNull(startedByMainScreen("Premium"));
    }
}
