/*
 * Exercises several API repositories over HTTP against a local ApiServer, all through one
 * ApiClient. That client's key supplier reads the mutable apiKey field, so signIn can switch
 * accounts or set a wrong key between calls. Each suspend call goes through run(), which blocks on
 * runBlocking while the repository's work goes to a single-threaded dispatcher. Tests set server
 * state directly, such as team membership, key sets and avatars. They then check how success, bad
 * input, wrong keys, forbidden access and an unreachable server map to result types, the last
 * produced by stopServerNow.
 */
package com.server.auditor.ssh.client.repositories;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepo.ClearRemoteHistoryResult;
import com.server.auditor.ssh.client.repositories.DownloadTeamMemberAvatarApiRepository.AvatarResult;
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository.FetchKeySetResult;
import com.server.auditor.ssh.client.repositories.TeamPublicKeyRepository.StorePublicKeyResult;
import com.server.auditor.ssh.client.repositories.auth.FirebaseSignUpUserRepository;
import com.server.auditor.ssh.client.repositories.auth.FirebaseSignUpUserRepository.SignUpResult;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository.TrialRegistrationResult;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Executors;

import apiserver.ApiServer;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The API repositories against the server stand-in, through ApiClient. */
@RunWith(RobolectricTestRunner.class)
public class ApiRepositoriesTest {
    private static final String OWNER = "owner@example.com";

    /**
     * One thread shared by every repository in a test, closed in stopServer after each test.
     */
    private final ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    private final Gson gson = new Gson();
    private ApiKey apiKey;
    /**
     * The lambda reads the apiKey field each time ApiClient calls it, not when the client is
     * built, so later signIn calls take effect without a new client.
     */
    private final ApiClient client = new ApiClient(() -> apiKey);
    private ApiServer server = new ApiServer();

    @Before
    public void startServer() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
    }

    @After
    public void stopServer() {
        // The server is null when a test has already called stopServerNow, and the dispatcher is
        // closed either way.
        if (server != null) server.stop();
        io.close();
    }

    private void stopServerNow() {
        server.stop();
        // Clearing the field keeps stopServer from stopping the server a second time.
        server = null;
    }

    /**
     * Lets Java call a Kotlin suspend function, which takes an explicit Continuation, as a
     * blocking call. runBlocking supplies the continuation and returns the function's result once
     * it completes, typed as T for the caller.
     */
    private static <T> T run(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /**
     * Builds a fresh repository on each call, sharing the test's client, dispatcher and Gson.
     */
    private TrialRegistrationResult registerTrial(String email) throws InterruptedException {
        TrialRegistrationApiRepository repository = new TrialRegistrationApiRepository(client, io, gson);
        return run(c -> repository.trialRegistration(new UserTrial(email, "secret"), c));
    }

    private void signIn(String email, String key) {
        apiKey = new ApiKey(email, key, null, null);
    }

    @Test
    public void trialRegistrationCreatesAccountOnceAndReportsFieldErrors() throws Exception {
        assertSame(TrialRegistrationResult.Success.INSTANCE, registerTrial(OWNER));
        TrialRegistrationResult.Failed again = (TrialRegistrationResult.Failed) registerTrial(OWNER);
        // The repeat registration fails and carries the server's message in the email field list,
        // while the first attempt returned the Success singleton.
        assertEquals(Collections.singletonList("User with this email already exists."), again.getBadRequest().getEmail());
        stopServerNow();
        assertTrue(registerTrial("new@example.com") instanceof TrialRegistrationResult.NetworkError);
    }

    @Test
    public void ssoSignUpReportsServerMessageThenThrottles() throws Exception {
        FirebaseSignUpUserRepository repository = new FirebaseSignUpUserRepository(client, io, gson);
        assertSame(SignUpResult.Success.INSTANCE, run(c -> repository.signUpUser("sso@example.com", "token", true, c)));
        // After the first success, three identical sign-ups each return the server's message, and
        // the fourth returns ThrottledError carrying 60.
        for (int attempt = 0; attempt < 3; attempt++) {
            assertEquals(new SignUpResult.Failed("This email cannot be used."),
                    run(c -> repository.signUpUser("sso@example.com", "token", true, c)));
        }
        assertEquals(new SignUpResult.ThrottledError(60), run(c -> repository.signUpUser("sso@example.com", "token", true, c)));
    }

    @Test
    public void teamOwnerStoresPublicKeyAndErrorsAreMapped() throws Exception {
        registerTrial(OWNER);
        registerTrial("member@example.com");
        server.joinTeam(OWNER, "member@example.com");
        TeamPublicKeyRepository repository = new TeamPublicKeyRepository(client, io);

        signIn(OWNER, server.apiKeyOf(OWNER));
        assertSame(StorePublicKeyResult.Success.INSTANCE, run(c -> repository.storePublicKey("team-key", c)));
        assertEquals("team-key", server.teamPublicKeyOf(OWNER));
        // A blank key is rejected with the server's field message in the first slot of
        // BadRequestError, and the other two slots are null.
        assertEquals(new StorePublicKeyResult.BadRequestError("This field may not be blank.", null, null),
                run(c -> repository.storePublicKey(" ", c)));
        signIn("member@example.com", server.apiKeyOf("member@example.com"));
        // The member is in the owner's team but is not its owner, and gets Forbidden, while a
        // wrong key gives Unauthorized instead.
        assertSame(StorePublicKeyResult.Forbidden.INSTANCE, run(c -> repository.storePublicKey("other", c)));
        signIn(OWNER, "wrong");
        assertSame(StorePublicKeyResult.Unauthorized.INSTANCE, run(c -> repository.storePublicKey("other", c)));
        stopServerNow();
        assertSame(StorePublicKeyResult.NetworkError.INSTANCE, run(c -> repository.storePublicKey("other", c)));
    }

    @Test
    public void keySetIsFetchedForItsOwnerOnly() throws Exception {
        registerTrial(OWNER);
        FetchKeySetApiRepository repository = new FetchKeySetApiRepository(client, io);
        signIn(OWNER, server.apiKeyOf(OWNER));
        // With no key set stored yet, the repository returns the same Error singleton it returns
        // for a wrong key.
        assertSame(FetchKeySetResult.Error.INSTANCE, run(c -> repository.fetchKeySet(c)));
        server.setKeySet(OWNER, "public", "encrypted");
        // Success is compared by equals, so the returned key set must hold the public and
        // encrypted values in this order.
        assertEquals(new FetchKeySetResult.Success(new EncryptedPersonalKeySet("public", "encrypted")), run(c -> repository.fetchKeySet(c)));
        signIn(OWNER, "wrong");
        assertSame(FetchKeySetResult.Error.INSTANCE, run(c -> repository.fetchKeySet(c)));
    }

    @Test
    public void teamMemberAvatarIsDownloadedOrNotFound() throws Exception {
        registerTrial(OWNER);
        registerTrial("member@example.com");
        server.joinTeam(OWNER, "member@example.com");
        server.setAvatar("member@example.com", new byte[]{1, 2, 3});
        DownloadTeamMemberAvatarApiRepository repository = new DownloadTeamMemberAvatarApiRepository(client, io);
        signIn(OWNER, server.apiKeyOf(OWNER));

        AvatarResult avatar = run(c -> repository.downloadTeamMemberAvatar(server.memberIdOf("member@example.com"), c));
        assertArrayEquals(new byte[]{1, 2, 3}, ((AvatarResult.Success) avatar).getAvatarByteArray());
        // The owner has no avatar set, which gives NotFound rather than Error.
        assertSame(AvatarResult.NotFound.INSTANCE, run(c -> repository.downloadTeamMemberAvatar(server.memberIdOf(OWNER), c)));
        signIn(OWNER, "wrong");
        // With a wrong key, even a request for member id 1 yields Error, not NotFound.
        assertSame(AvatarResult.Error.INSTANCE, run(c -> repository.downloadTeamMemberAvatar(1, c)));
    }

    @Test
    public void remoteHistoryIsCleared() throws Exception {
        registerTrial(OWNER);
        signIn(OWNER, server.apiKeyOf(OWNER));
        run(c -> new FetchKeySetApiRepository(client, io).fetchKeySet(c));
        ClearRemoteHistoryRepo repository = new ClearRemoteHistoryRepo(client, io);

        assertSame(ClearRemoteHistoryResult.Success.INSTANCE, run(c -> repository.clearRemoteHistory(c)));
        // After Success the server holds an empty history list for the owner.
        assertEquals(Collections.emptyList(), server.historyOf(OWNER));
        signIn(OWNER, "wrong");
        assertSame(ClearRemoteHistoryResult.Failure.INSTANCE, run(c -> repository.clearRemoteHistory(c)));
        stopServerNow();
        assertSame(ClearRemoteHistoryResult.NetworkError.INSTANCE, run(c -> repository.clearRemoteHistory(c)));
    }
}
