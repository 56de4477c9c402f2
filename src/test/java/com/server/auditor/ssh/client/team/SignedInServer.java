package com.server.auditor.ssh.client.team;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.ApiClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/** The server stand-in with a team trial owner signed in on this device. */
public final class SignedInServer {
    public static final String OWNER = "owner@example.com";
    public final ApiServer server = new ApiServer();

    public SignedInServer() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        ExecutorCoroutineDispatcher io = ExecutorsKt.from(Executors.newSingleThreadExecutor());
        TrialRegistrationApiRepository registration = new TrialRegistrationApiRepository(new ApiClient(() -> null), io, new Gson());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> registration.trialRegistration(new UserTrial(OWNER, "secret"), c));
        io.close();
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(), new ApiKey(OWNER, server.apiKeyOf(OWNER), null, null));
        AppSettings.getInstance().apply();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
