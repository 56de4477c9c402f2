/*
 * Robolectric tests that launch the main drawer activity under different stored account states and
 * check which navigation header shows, what it says and what tapping it opens. Each test marks
 * onboarding done and may sign in by storing an API key and account fields in the settings. It
 * then waits with await() for the header to appear, because the headers only reach their final
 * state after the main looper has run posted work.
 */
package com.server.auditor.ssh.client.adapters.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCache;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.widget.OptionsBottomSheet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The drawer's account header, as the main activity builds it, for each kind of account. */
@RunWith(RobolectricTestRunner.class)
public class SyncPanelViewHolderTest {
    private AppSettings settings;

    @Before
    public void setUp() {
        settings = AppSettings.getInstance();
        settings.setOnboardingCompleted(true);
    }

    private void signIn(String userType) {
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        // The period ends ten and a half days after the stored "now", which the trial tests expect
        // shown as 10 days left. team_id 42 is what the team test expects back as the teamId
        // extra.
        settings.getInsensitiveKeyValueRepository().edit()
                .putString("key_account_user_type", userType)
                .putString("key_account_now", "2030-01-01T00:00:00")
                .putString("key_user_account_period_from", "2029-12-01T00:00:00")
                .putString("key_user_account_period_until", "2030-01-11T12:00:00")
                .putLong("team_id", 42L)
                .commit();
        settings.apply();
    }

    /** The header views in the order the holder adds them: default, profile, promo, trial. */
    private View[] headers(SshNavigationDrawerActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return new View[] {nav.getHeaderView(0), nav.getHeaderView(1), nav.getHeaderView(2), nav.getHeaderView(3)};
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each time so
        // posted work runs; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loggedOutShowsTheLoginPromoWhichOpensLogin() throws Exception {
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        View[] headers = headers(main);
        // Logged out, the promo header is the one that appears, while the profile and trial
        // headers stay gone.
        await(() -> headers[2].getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, headers[1].getVisibility());
        assertEquals(View.GONE, headers[3].getVisibility());
        headers[2].performClick();
        assertEquals("loginFlowAction", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void trialShowsTheDaysLeft() throws Exception {
        signIn("Trial");
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        View[] headers = headers(main);
        // A Trial account gets the trial header instead of the promo.
        await(() -> headers[3].getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, headers[2].getVisibility());
        assertEquals("ann@example.com", ((TextView) headers[3].findViewById(R.id.trial_header_title)).getText().toString());
        // The subtitle is compared as the plain text of the HTML string, using the 10 days that
        // follow from the period in signIn.
        assertEquals(Html.fromHtml(main.getString(R.string.header_premium_subtitle_long_trial, 10L)).toString(),
                ((TextView) headers[3].findViewById(R.id.trial_header_subtitle)).getText().toString());
    }

    @Test
    public void freeAccountIsOfferedPremiumAndAKeptNotificationRingsTheBellWhichOpensTheSurvey() throws Exception {
        signIn("Free");
        // A cached in-app notification saved before launch is what the bell on the profile header
        // is expected to show for.
        ServiceLocator.INSTANCE.getHostHolder().saveCache(new InAppNotificationsCache.CachedData(null,
                Collections.singletonList(new InAppNotificationsCache.Notification(7))));
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        View bell = headers(main)[1].findViewById(R.id.notification_bell);
        await(() -> bell.getVisibility() == View.VISIBLE && headers(main)[1].getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, headers(main)[2].getVisibility());
        assertEquals("Buy Premium", ((TextView) headers(main)[1].findViewById(R.id.reactivate_title)).getText().toString());
        bell.performClick();
        // Idle so the click's posted work runs before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("rate_us") instanceof OptionsBottomSheet);
    }

    @Test
    public void teamTrialOpensTheTeamScreenForTheTeam() throws Exception {
        signIn("Trial");
        // Two team values, stored as UTF-8 bytes under the keys as given, together with the shared
        // group below, set up the team trial case.
        settings.getKeyValueStorage().setData("7465616D5F696E666F5F6E616D65", "Ops".getBytes(StandardCharsets.UTF_8));
        settings.getKeyValueStorage().setData("7465616D496E666F4D656D62657273436F756E74", "3".getBytes(StandardCharsets.UTF_8));
        GroupDBModel shared = new GroupDBModel("Team");
        shared.setShared(true);
        App.getInstance().getGroupDBRepository().createGroup(shared);
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        View[] headers = headers(main);
        TextView subtitle = headers[3].findViewById(R.id.trial_header_subtitle);
        // Expected subtitle: the team-trial wording with 10 days, as plain text.
        String text = Html.fromHtml(main.getString(R.string.header_premium_subtitle_long_team_trial, 10L)).toString();
        await(() -> text.equals(subtitle.getText().toString()));
        // The screen to open is worked out in the background: tap until it is known.
        Intent started = null;
        // Each pass idles the looper, taps and takes the next started intent, so intents started
        // before the team action is known are consumed and dropped; after 100 taps the last one is
        // checked.
        for (int i = 0; i < 100 && (started == null || !"teamTrialManagePlanFeature".equals(started.getAction())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            subtitle.performClick();
            started = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(FragmentNavigationContainerActivity.class.getName(), started.getComponent().getClassName());
        // A group is shared and colleagues have joined: the team's plan (not the days left) is managed.
        assertEquals("teamTrialManagePlanFeature", started.getAction());
        // 42 is the team_id stored in signIn; 0 would mean the extra is missing.
        assertEquals(42L, started.getLongExtra("teamId", 0));
    }
}
