/*
 * Finishes registration with an API key. It attaches the username and stores the key in encrypted
 * storage, then marks onboarding complete and enables the HMAC and encryption key types. Finally
 * it hands the key and salt to KeyProvider.register. Results arrive asynchronously: the ready
 * listener reports onKeyStorageReady, and the message callback deletes four stored entries before
 * reporting onError. The method itself returns Unit at once, so callers learn the outcome only
 * through the callback.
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

public final class KeyUploadInteractor {

    public interface RegistrationCallback {
        void onKeyStorageReady();
        void onError(String message);
    }

    private final KeyValueStorage encryptedKeyValueStorage;
    private final RegistrationCallback callback;

    public KeyUploadInteractor(KeyValueStorage encryptedKeyValueStorage, RegistrationCallback callback) {
        this.encryptedKeyValueStorage = encryptedKeyValueStorage;
        this.callback = callback;
    }

    public final Object saveApiKey(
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
        // The listener checks readiness each time it fires. A call made while isReady is false is
        // dropped silently, so onKeyStorageReady is reported only once storage is ready.
        ReadyListener readyListener = () -> notifyIfReady(keyStorage);

        KeyProvider.MessageCallback messageCallback = new KeyProvider.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // On a registration error, four fixed entries are removed from encrypted storage
                // before onError, so a failed registration does not leave them behind.
                encryptedKeyValueStorage.delete("6170695F73616C74");
                encryptedKeyValueStorage.delete("6170695F686D61635F73616C74");
                encryptedKeyValueStorage.delete("6170695F757365726E616D65");
                encryptedKeyValueStorage.delete("6170695F617574686F72697A6174696F6E");
                callback.onError(message);
            }
        };

        // Both key types are enabled before register runs, so they are already set when the ready
        // listener later queries isReady.
        keyStorage.enable(KeyStorage.KeyType.HMAC);
        keyStorage.enable(KeyStorage.KeyType.ENCRIPTION);

        keyProvider.register(apiKey, salt, readyListener, messageCallback);
        return Unit.INSTANCE;
    }

    private final void notifyIfReady(KeyStorage keyStorage) {
        if (keyStorage.isReady()) {
            callback.onKeyStorageReady();
        }
    }
}
