package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The user profile, opened from the drawer's account header. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void profileShowsTheAccountAndItsPlanAndOpensChangeEmail() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setOnboardingCompleted(true);
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        settings.getInsensitiveKeyValueRepository().edit()
                .putString("key_account_user_type", "Premium")
                .putString("key_account_now", "2030-01-01T00:00:00")
                .putString("key_user_account_period_from", "2029-12-01T00:00:00")
                .putString("key_user_account_period_until", "2030-01-11T12:00:00")
                .commit();
        settings.setSignedIn(true);
        settings.apply();

        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        View profileHeader = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(1);
        await(() -> profileHeader.getVisibility() == View.VISIBLE);
        profileHeader.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();
        assertEquals("ann@example.com", profile.getSupportActionBar().getTitle().toString());
        TextView plan = profile.findViewById(R.id.premium_title);
        await(() -> profile.getString(R.string.premium_subscription_section_title).equals(plan.getText().toString()));

        profile.findViewById(R.id.buttonChangeUsername).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent changeEmail = shadowOf(profile).getNextStartedActivity();
        assertEquals(FragmentNavigationContainerActivity.class.getName(), changeEmail.getComponent().getClassName());
        assertEquals("changeEmailFeature", changeEmail.getAction());
    }
}
