/*
 * Opens the premium promo from the drawer and checks what it offers in each account state. A
 * logged-out user is offered an account, and the button starts LoginActivity with the registration
 * action. An account whose stored type is "Trial expired" sees the subscribe layout, whose buttons
 * unlock nothing with the default billing. With PaidSubscriptionManager shadowing the billing
 * package, the yearly button gives way to restore, which also unlocks nothing.
 */
package com.server.auditor.ssh.client.onboarding;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The premium-feature promo, opened from the drawer, with billing answering unpaid or (test-only) paid. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Before
    public void initFresco() {
        // Fresco stays initialized across tests in the same process, so it is initialized only
        // once.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication());
        // Marks onboarding as done, so the drawer can be used straight away.
        AppSettings.getInstance().setOnboardingCompleted(true);
    }

    private OnboardingActivity openPromoFromDrawer() {
        SshNavigationDrawerActivity drawer = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.premium_features_item, 0);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        OnboardingActivity promo = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        // Repeated idles give work posted by earlier work a chance to run before the promo is
        // checked.
        for (int i = 0; i < 100; i++) shadowOf(getMainLooper()).idle();
        return promo;
    }

    private void signInWithExpiredTrial() throws InterruptedException {
        AppSettings settings = AppSettings.getInstance();
        // Stores a key for an account, which counts as signed in; the strings are used as they
        // stand.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        // commit writes synchronously, so the expired-trial type and the promo flag are stored
        // before the promo opens.
        settings.getInsensitiveKeyValueRepository().edit().putString("key_account_user_type", "Trial expired")
                .putBoolean("IS_TRIAL_PROMO_SHOWED", true).commit();
    }

    private OnboardingActivity openPromoWhenLiveDataSettles() throws InterruptedException {
        OnboardingActivity promo = openPromoFromDrawer();
        // Polls up to 100 times, 20 ms apart, until the subscribe layout shows; it returns even on
        // timeout, and the caller's assertions then catch it.
        for (int i = 0; i < 100 && promo.findViewById(R.id.dark_subscribe_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return promo;
    }

    @Test
    public void loggedOutSeesTheFeatureAndIsOfferedAnAccount() {
        OnboardingActivity promo = openPromoFromDrawer();
        assertEquals("Premium", ((TextView) promo.findViewById(R.id.onboarding_title)).getText().toString());
        assertEquals(View.VISIBLE, promo.findViewById(R.id.dark_create_account_layout).getVisibility());
        // Logged out, the account offer replaces the subscribe layout.
        assertEquals(View.GONE, promo.findViewById(R.id.dark_subscribe_layout).getVisibility());

        promo.findViewById(R.id.create_account_button).performClick();
        Intent registration = shadowOf(promo).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("registrationFlowAction", registration.getAction());
    }

    @Test
    public void expiredAccountIsOfferedSubscriptionButBuyingUnlocksNothing() throws Exception {
        signInWithExpiredTrial();
        OnboardingActivity promo = openPromoWhenLiveDataSettles();
        assertEquals(View.VISIBLE, promo.findViewById(R.id.dark_subscribe_layout).getVisibility());

        promo.findViewById(R.id.monthly_subscription_button).performClick();
        promo.findViewById(R.id.yearly_subscription_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(promo.isFinishing());
        // Neither purchase button finishes the promo or starts another screen.
        assertNull(shadowOf(promo).getNextStartedActivity());
        assertFalse(AppSettings.getInstance().isPremiumFeaturesUnlocked());
        // With nothing bought, restore stays hidden.
        assertEquals(View.GONE, promo.findViewById(R.id.restore_subscription_button).getVisibility());
    }

    @Test
    @Config(shadows = PaidSubscriptionManager.class, instrumentedPackages = "com.server.auditor.ssh.client.billing")
    public void activePlanSwitchesToRestoreWhichFindsNothingToRestore() throws Exception {
        signInWithExpiredTrial();
        OnboardingActivity promo = openPromoWhenLiveDataSettles();

        promo.findViewById(R.id.yearly_subscription_button).performClick();
        assertEquals(View.VISIBLE, promo.findViewById(R.id.restore_subscription_button).getVisibility());
        // The yearly button becomes INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, promo.findViewById(R.id.yearly_subscription_button).getVisibility());

        promo.findViewById(R.id.restore_subscription_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(promo.isFinishing());
        // Restoring finds nothing, so the promo stays open and premium stays locked.
        assertFalse(AppSettings.getInstance().isPremiumFeaturesUnlocked());
    }
}
