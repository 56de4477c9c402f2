/*
 * Logs in through Welcome and LoginActivity against an ApiServer seeded with trial dates, team
 * ownership or a survey notification, then checks what the main drawer activity shows or opens
 * once it is back in front. The drawer is stopped while Welcome and LoginActivity run and
 * restarted afterwards. openedScreens waits until the server's request history shows the profile
 * request, then gathers every activity the drawer starts over a short window. Trial dates are set
 * relative to the current time in whole days from DAY.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The account's plan and in-app notifications as the server stand-in computes them, from a login on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlanTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * Milliseconds in one day, used to place trial start and end dates relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final ApiServer server = new ApiServer();

    @Before
    public void startServer() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Gives the condition up to 500 rounds of 10 ms and then asserts it, so a timeout fails the
     * test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs in from Welcome, over the main screen, which then comes back to the front. */
    private ActivityController<SshNavigationDrawerActivity> logIn() throws InterruptedException {
        ActivityController<SshNavigationDrawerActivity> main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        // Welcome is built from the first intent the drawer started, carrying the drawer's extras.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The drawer is paused and stopped while Welcome and LoginActivity are in front, as it
        // would be behind them.
        main.pause().stop();
        welcome.findViewById(R.id.login_button).performClick();
        ShadowLooper.idleMainLooper();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ((TextView) login.findViewById(R.id.editTextLogin)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // restart then resume brings the drawer back to the front after login and returns its
        // controller.
        return main.restart().resume();
    }

    /** The screens the main screen opened once its account's profile came back, and a little after. */
    private List<String> openedScreens(SshNavigationDrawerActivity main) throws InterruptedException {
        // The profile request showing up in the history marks when the drawer has account data to
        // act on.
        waitFor(() -> server.historyOf(EMAIL).contains("GET /api/v1/account/profile/"));
        List<String> opened = new ArrayList<>();
        // Keeps collecting for 50 more rounds of 10 ms, emptying the started intents each round,
        // so a screen opened twice is listed twice.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) opened.add(next.getComponent().getClassName());
        }
        return opened;
    }

    private static View header(SshNavigationDrawerActivity main, int index) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(index);
    }

    @Test
    public void trialAccountSeesItsDaysLeftInTheHeaderAndItsPlanInTheProfile() throws Exception {
        server.addAccount(EMAIL, "secret");
        // The trial began 4 days ago and ends in 10 days plus one hour, so the header is expected
        // to show 10 days left.
        server.setTrialDates(EMAIL, System.currentTimeMillis() - 4 * DAY, System.currentTimeMillis() + 10 * DAY + 3_600_000);
        SshNavigationDrawerActivity main = logIn().get();

        // Header 3 carries the trial subtitle and the account touch view.
        TextView days = header(main, 3).findViewById(R.id.trial_header_subtitle);
        // Html.fromHtml removes the string's markup, so the comparison is against the visible
        // text.
        String tenDaysLeft = Html.fromHtml(main.getString(R.string.header_premium_subtitle_long_trial, 10L)).toString();
        waitFor(() -> header(main, 3).getVisibility() == View.VISIBLE && tenDaysLeft.equals(days.getText().toString()));
        header(main, 3).findViewById(R.id.account_touch_view).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView plan = profile.findViewById(R.id.premium_title);
        waitFor(() -> profile.getString(R.string.premium_trial_section_title).equals(plan.getText().toString()));
    }

    @Test
    public void endedTrialOpensThePlansScreenOnce() throws Exception {
        server.addAccount(EMAIL, "secret");
        // The trial ended 6 days ago.
        server.setTrialDates(EMAIL, System.currentTimeMillis() - 20 * DAY, System.currentTimeMillis() - 6 * DAY);
        SshNavigationDrawerActivity main = logIn().get();

        List<String> opened = openedScreens(main);
        // retainAll keeps only the plans screen entries, so a size of exactly 1 shows it opened
        // once and not again.
        opened.retainAll(List.of(TermiusTrialExpiredActivity.class.getName()));
        assertEquals(1, opened.size());
    }

    @Test
    public void teamOwnersEndedTeamTrialOpensItsScreen() throws Exception {
        server.addTeamAccount(EMAIL, "secret");
        server.setTrialDates(EMAIL, System.currentTimeMillis() - 20 * DAY, System.currentTimeMillis() - 6 * DAY);
        SshNavigationDrawerActivity main = logIn().get();

        // For a team owner the team trial screen only has to be among the opened screens, not
        // appear exactly once.
        assertTrue(openedScreens(main).contains(PremiumTeamTrialExpiredActivity.class.getName()));
    }

    @Test
    public void bellShowsTheSurveyAfterLoginAndAnsweringRemovesIt() throws Exception {
        server.addAccount(EMAIL, "secret");
        server.addSurveyNotification(EMAIL, 7);
        SshNavigationDrawerActivity main = logIn().get();
        // Fresco is initialised on the drawer before the bell is clicked.
        Fresco.initialize(main);

        View bell = header(main, 1).findViewById(R.id.notification_bell);
        waitFor(() -> bell.getVisibility() == View.VISIBLE && header(main, 1).getVisibility() == View.VISIBLE);
        bell.performClick();
        ShadowLooper.idleMainLooper();
        // Clicks the happy emoji and then no thanks in the dialog tagged rate_us, looking the
        // fragment up again for each click and idling after each one.
        for (int id : new int[]{R.id.emoji_happy_view, R.id.no_thanks}) {
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate_us")).requireDialog().findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The bell hides once the survey is answered, and the server is then expected to hold an
        // answer.
        waitFor(() -> bell.getVisibility() == View.GONE);
        assertNotNull(server.surveyAnswerOf(EMAIL, 1));
    }
}
