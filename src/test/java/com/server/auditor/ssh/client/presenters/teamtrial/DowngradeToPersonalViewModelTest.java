/*
 * Runs the team-trial downgrade against a local ApiServer on a free port, which is selected
 * through the ApiClient base-URL system property. Setup registers two trial accounts with the real
 * TrialRegistrationApiRepository and adds the member to the owner's team. signIn stores the chosen
 * account's server-issued key in AppSettings. The owner test goes through
 * DowngradeToPersonalActivity and expects both team links gone and the stored trial flags cleared.
 * The member test calls the view model directly and expects "oops", then "offline" once the server
 * is stopped.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import android.app.Activity;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.navigation.DowngradeToPersonalActivity;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import apiserver.ApiServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downgrading a team trial to personal against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DowngradeToPersonalViewModelTest {
    private static final String OWNER = "owner@example.com";
    private static final String MEMBER = "member@example.com";

    private ApiServer server = new ApiServer();
    /**
     * Synchronized because downgrade() reads size() while view callbacks are being recorded.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final TeamTrialContract.TeamTrialView view = new TeamTrialContract.TeamTrialView() {
        @Override public void finishWithSuccess() { calls.add("success"); }
        @Override public void showProgressView() { calls.add("progress"); }
        @Override public void showOopsView() { calls.add("oops"); }
        @Override public void showOfflineView() { calls.add("offline"); }
        @Override public void finishWithFail() { calls.add("fail"); }
    };

    @Before
    public void startServer() throws Exception {
        // start(0) takes any free port, and the returned base URL goes into the property that
        // ApiClient reads, so requests in this test reach this server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());
        // The key supplier returns null because trial registration runs before any account is
        // signed in.
        TrialRegistrationApiRepository trial = new TrialRegistrationApiRepository(new ApiClient(() -> null), io, new Gson());
        for (String email : Arrays.asList(OWNER, MEMBER)) {
            // runBlocking waits for each registration, so both accounts exist before joinTeam
            // links them.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> trial.trialRegistration(new UserTrial(email, "secret"), continuation));
        }
        // Shuts down the dispatcher's single thread once setup is done with it.
        io.close();
        server.joinTeam(OWNER, MEMBER);
    }

    @After
    public void stopServer() {
        // The null check covers the member test, which stops the server itself and clears the
        // field.
        if (server != null) server.stop();
    }

    private void signIn(String email) {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey(email, server.apiKeyOf(email), null, null));
        settings.apply();
    }

    private void downgrade() throws InterruptedException {
        // No other call is made, so the test expects attaching the listener to start the
        // downgrade.
        new DowngradeToPersonalViewModel().setTrialListener(view);
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper each round so posted
        // callbacks run. It stops as soon as two callbacks, progress plus an outcome, have
        // arrived.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void ownerDowngradesTheTeamTrialToPersonal() throws Exception {
        // Seeds the flags the downgrade is expected to reset: the expired screen type and
        // team_owner.
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit().putString("expired_screen_type", "TRIAL_TEAM_OWNER")
                .putBoolean("team_owner", true).apply();
        signIn(OWNER);
        DowngradeToPersonalActivity activity = Robolectric.buildActivity(DowngradeToPersonalActivity.class).setup().get();
        // Uses the same 4-second poll, but waits for the activity to finish.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(server.hasTeam(OWNER));
        assertFalse(server.hasTeam(MEMBER));
        // With a default of "", this passes whether the key was removed or set to an empty string.
        assertEquals("", AppSettings.getInstance().getInsensitiveKeyValueRepository().getString("expired_screen_type", ""));
        assertFalse(AppSettings.getInstance().isTeamOwner() || AppSettings.getInstance().isTeamTrialAvailable());
    }

    @Test
    public void memberCannotEndTheTrialAndOfflineIsShown() throws Exception {
        signIn(MEMBER);
        downgrade();
        assertEquals(Arrays.asList("progress", "oops"), calls);
        assertTrue(server.hasTeam(OWNER));
        calls.clear();
        // With the server stopped, the same request fails to connect, and the view model must
        // report that as offline rather than oops.
        server.stop();
        server = null;
        downgrade();
        assertEquals(Arrays.asList("progress", "offline"), calls);
    }
}
