/*
 * Logs in with an API key through the same sequence as registration. It stores the key under the
 * given username, marks onboarding complete and enables the HMAC and encryption key types, then
 * calls KeyProvider.login. Success is reported only when the key storage reports ready, and errors
 * are forwarded as they come. The method returns Unit immediately, and its outcome reaches the
 * caller only through the callback.
 */
package com.server.auditor.ssh.client.onboarding.keys;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.crypto.listeners.ReadyListener;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LoginInteractor {

    public interface LoginCallback {
        void onKeyStorageReady();
        void onError(String message);
    }

    private final KeyValueStorage encryptedKeyValueStorage;
    private final LoginCallback callback;

    public LoginInteractor(KeyValueStorage encryptedKeyValueStorage, LoginCallback callback) {
        this.encryptedKeyValueStorage = encryptedKeyValueStorage;
        this.callback = callback;
    }

    public final Object loginWithApiKey(
            ApiKey apiKey,
            String username,
            byte[] salt,
            Continuation<? super Unit> continuation
    ) {
        KeyProvider keyProvider = new KeyProvider(null, null, null, 7, null);
        apiKey.setUsername(username);
        ApiKeyStore.INSTANCE.store(encryptedKeyValueStorage, apiKey);

        AppSettings.getInstance().apply();
        AppSettings.getInstance().setOnboardingCompleted(true);

        KeyStorage keyStorage = new KeyStorage(encryptedKeyValueStorage);
        ReadyListener readyListener = () -> notifyIfReady(keyStorage);

        KeyProvider.MessageCallback messageCallback = new KeyProvider.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // Unlike the registration flow, a failure here removes nothing from encrypted
                // storage. The API key stored above stays in place.
                callback.onError(message);
            }
        };

        keyStorage.enable(KeyStorage.KeyType.HMAC);
        keyStorage.enable(KeyStorage.KeyType.ENCRIPTION);

        keyProvider.login(apiKey, salt, readyListener, messageCallback);
        return Unit.INSTANCE;
    }

    private final void notifyIfReady(KeyStorage keyStorage) {
        // Listener calls that arrive while storage is not yet ready are ignored, so
        // onKeyStorageReady fires only when isReady is true.
        if (keyStorage.isReady()) {
            callback.onKeyStorageReady();
        }
    }
}
