/*
 * Checks which AccountStatus subtype UserAccountInteractorImpl builds from the stored user type,
 * account period, server time and a few flags. setUp stores a signed-in key and fixes the server
 * time and period, and account writes the user type, then runs the suspend
 * createSpecificUserAccount to completion on a fresh interactor. Extra preference or storage
 * writes inside a test change which subtype the same type string produces: the promo flag, a team
 * name, a personal subscription, or removing a stored entry.
 */
package com.server.auditor.ssh.client.app.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.models.AccountStatus;
import com.server.auditor.ssh.client.models.ExpiredAccountState;
import com.server.auditor.ssh.client.models.GuestState;
import com.server.auditor.ssh.client.models.NoHeaderState;
import com.server.auditor.ssh.client.models.PremiumAccountState;
import com.server.auditor.ssh.client.models.TeamState;
import com.server.auditor.ssh.client.models.TeamTrialAccountState;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class UserAccountInteractorImplTest {
    /**
     * Storage key for the team name, used exactly as written.
     */
    private static final String TEAM_NAME = "7465616D5F696E666F5F6E616D65";

    private AppSettings settings;

    @Before
    public void setUp() {
        settings = AppSettings.getInstance();
        // Stores a signed-in account with its key; removing one of these stored entries is what
        // the signed-out test relies on.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "k", "c2FsdA==", "c2FsdA=="));
        // Server time is 2030-01-01 00:00 and the period ends 2030-01-11 12:00, which is 10 days
        // and 12 hours later.
        settings.getInsensitiveKeyValueRepository().edit()
                .putString("key_account_now", "2030-01-01T00:00:00")
                .putString("key_user_account_period_from", "2029-12-01T00:00:00")
                .putString("key_user_account_period_until", "2030-01-11T12:00:00")
                .commit();
    }

    /**
     * Writes the user type, builds a new interactor on the same settings with an empty callback,
     * and blocks until the suspend call returns the status.
     */
    private AccountStatus account(String userType) throws InterruptedException {
        settings.getInsensitiveKeyValueRepository().edit().putString("key_account_user_type", userType).commit();
        UserAccountInteractorImpl interactor = new UserAccountInteractorImpl(settings.getInsensitiveKeyValueRepository(),
                settings.getKeyValueStorage(), settings, () -> { });
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> interactor.createSpecificUserAccount(continuation));
    }

    @Test
    public void trialCountsDownFromTheServerTime() throws InterruptedException {
        ExpiredAccountState trial = (ExpiredAccountState) account("Trial");
        assertTrue(trial.isActive());
        // 10 days 12 hours left: the day count drops the partial day, giving 10, and the hour
        // count is 10 × 24 + 12 = 252.
        assertEquals(10, trial.getDaysLeft());
        assertEquals(252, trial.getHoursLeft());
    }

    @Test
    public void expiredAndTeamTypes() throws InterruptedException {
        settings.getInsensitiveKeyValueRepository().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).commit();
        ExpiredAccountState expired = (ExpiredAccountState) account("Trial expired");
        assertEquals(false, expired.isActive());
        // An expired trial reports -1 days rather than 0.
        assertEquals(-1, expired.getDaysLeft());
        assertEquals(false, ((PremiumAccountState) account("Premium expired")).isActive());

        // Storing a team name turns the same "Trial" type into a team trial that carries that
        // name.
        settings.getKeyValueStorage().setData(TEAM_NAME, "Ops".getBytes(StandardCharsets.UTF_8));
        TeamTrialAccountState teamTrial = (TeamTrialAccountState) account("Trial");
        assertEquals("Ops", teamTrial.getTeamName());
        assertEquals("Ops", ((GuestState) account("Team Trial owner expired")).getTeamName());

        // With a personal subscription flag set, "Trial" together with a team name gives a
        // TeamState.
        settings.getInsensitiveKeyValueRepository().edit().putBoolean("key_account_has_personal_subscription", true).commit();
        assertTrue(account("Trial") instanceof TeamState);
    }

    @Test
    public void signedOutAccountHasNoHeader() throws InterruptedException {
        // Removing this stored entry makes the interactor return NoHeaderState for a "Trial" type.
        settings.getKeyValueStorage().delete("6170695F757365726E616D65");
        assertTrue(account("Trial") instanceof NoHeaderState);
    }
}
