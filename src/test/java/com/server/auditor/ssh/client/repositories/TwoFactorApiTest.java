/*
 * Tests Authy registration and switching two-factor on and off against a local ApiServer. Before
 * each test one trial account is registered, and its server-issued key is set on the shared
 * ApiClient. The Authy interactor reports through a callback that appends strings to calls, so one
 * test can run several registrations and compare the whole sequence. TwoFactorAuthRepository
 * results are compared directly, covering a missing code, success with the server's last one-time
 * code, a forged token, repeated invalid codes and the throttle after them.
 */
package com.server.auditor.ssh.client.repositories;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.interactor.TwoFactorByAuthyRegistrationInteractor;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository.TwoFactorAuthResult;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorByAuthyRegisterRepository;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import apiserver.ApiServer;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Two-factor registration and switching against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorApiTest {
    private static final String OWNER = "owner@example.com";

    private final ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    private ApiKey apiKey;
    private final ApiClient client = new ApiClient(() -> apiKey);
    private ApiServer server = new ApiServer();
    private final List<String> calls = new ArrayList<>();
    /**
     * Built on the shared client, so each registration sends whatever apiKey holds at call time.
     */
    private final TwoFactorByAuthyRegistrationInteractor authy = new TwoFactorByAuthyRegistrationInteractor(
            new TwoFactorByAuthyRegisterRepository(client, io), new TwoFactorByAuthyRegistrationInteractor.Callback() {
        @Override public void onInvalidCode() { calls.add("invalid code"); }
        @Override public void showError(String message) { calls.add("error " + message); }
        @Override public void onFinished() { calls.add("finished"); }
        @Override public void onRegistered(String id) { calls.add("registered " + id); }
    });

    @Before
    public void signIn() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        TrialRegistrationApiRepository trial = new TrialRegistrationApiRepository(client, io, new Gson());
        // apiKey is still null during this call, since it is set only after the account exists.
        run(c -> trial.trialRegistration(new UserTrial(OWNER, "secret"), c));
        // apiKeyOf returns the key the server issued for the new account.
        apiKey = new ApiKey(OWNER, server.apiKeyOf(OWNER), null, null);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        io.close();
    }

    private static <T> T run(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /**
     * Returns nothing: the outcome is seen only through the strings the callback appends to calls.
     */
    private void registerAuthy(String phone, String token) throws InterruptedException {
        run(c -> authy.register2faByAuthy(phone, token, c));
    }

    @Test
    public void authyRegistrationNeedsSecurityTokenAndValidPhone() throws Exception {
        String token = server.issueSecurityToken(OWNER);
        // "forged" is not the token the server issued, so the first attempt must report an invalid
        // code.
        registerAuthy("+15551234567", "forged");
        // A valid token with phone "12" fails validation, and the server's message is passed on
        // through showError with the "error " prefix.
        registerAuthy("12", token);
        registerAuthy("+15551234567", token);
        server.stop();
        server = null;
        // With the server stopped, the same valid request must fail, and only the prefix is
        // checked because this test does not fix the message text.
        registerAuthy("+15551234567", token);
        assertEquals(Arrays.asList("invalid code", "error Enter a valid phone number.", "registered 1001"), calls.subList(0, 3));
        assertTrue(calls.get(3).startsWith("error "));
    }

    @Test
    public void twoFactorIsSwitchedWithSmsCodeAndThrottled() throws Exception {
        String token = server.issueSecurityToken(OWNER);
        registerAuthy("+15551234567", token);
        TwoFactorAuthRepository repository = new TwoFactorAuthRepository(client, io);

        // An empty code with a valid token yields CodeRequired, and the next call answers it with
        // the one-time code the server last issued for this account.
        assertSame(TwoFactorAuthResult.CodeRequiredResult.INSTANCE, run(c -> repository.enableTwoFactorAuth("", token, c)));
        assertSame(TwoFactorAuthResult.SuccessResult.INSTANCE,
                run(c -> repository.enableTwoFactorAuth(server.lastOtpOf(OWNER), token, c)));
        assertTrue(server.twoFactorEnabledOf(OWNER));
        // A forged token with an empty code gives Forbidden, not CodeRequired, so the token is
        // rejected before the code is considered.
        assertSame(TwoFactorAuthResult.ForbiddenResult.INSTANCE, run(c -> repository.disableTwoFactorAuth("", "forged", c)));
        // Its result is not checked; the call only comes before the invalid-code attempts.
        run(c -> repository.disableTwoFactorAuth("", token, c));
        // Three wrong codes each return InvalidCodeResult with the server's message, and the
        // fourth attempt, with a different code, returns RetryAfterResult carrying 60.
        for (int attempt = 0; attempt < 3; attempt++) {
            assertEquals(new TwoFactorAuthResult.InvalidCodeResult("Invalid code."),
                    run(c -> repository.disableTwoFactorAuth("000000x", token, c)));
        }
        assertEquals(new TwoFactorAuthResult.RetryAfterResult(60), run(c -> repository.disableTwoFactorAuth("1", token, c)));
        // Two-factor is still on, since none of the disable attempts succeeded.
        assertTrue(server.twoFactorEnabledOf(OWNER));
    }
}
