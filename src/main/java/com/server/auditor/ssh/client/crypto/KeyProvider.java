package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.CryptoKeys;
import com.server.auditor.ssh.client.crypto.listeners.ReadyListener;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Derives the account's encryption and HMAC keys from the password and the API key's salts,
 * keeps them in KeyStorage and hands them to the ciphers.
 */
public class KeyProvider {
    public interface MessageCallback {
        void onMessage(String message);
    }

    private final KeyValueStorage keyValueStorage;
    private final KeyStorage keyStorage;
    private final KeyDeriver keyDeriver;

    public KeyProvider() {
        this(null, null, null, 7, null);
    }

    public KeyProvider(KeyValueStorage keyValueStorage, KeyStorage keyStorage, KeyDeriver keyDeriver) {
        this.keyValueStorage = keyValueStorage;
        this.keyStorage = keyStorage;
        this.keyDeriver = keyDeriver;
    }

    /**
     * Kotlin's form for default arguments: each set bit of mask (1, 2, 4) puts the default in
     * place of the argument: the secure store of AppSettings, a KeyStorage over it, a new
     * KeyDeriver.
     */
    public KeyProvider(KeyValueStorage keyValueStorage, KeyStorage keyStorage, KeyDeriver keyDeriver, int mask, DefaultConstructorMarker marker) {
        this.keyValueStorage = (mask & 1) != 0 ? AppSettings.getInstance().getKeyValueStorage() : keyValueStorage;
        this.keyStorage = (mask & 2) != 0 ? new KeyStorage(this.keyValueStorage) : keyStorage;
        this.keyDeriver = (mask & 4) != 0 ? new KeyDeriver() : keyDeriver;
    }

    public CryptoKeys getCryptoKeys() {
        return new CryptoKeys(keyStorage.getKey(KeyStorage.KeyType.ENCRIPTION), keyStorage.getKey(KeyStorage.KeyType.HMAC), false);
    }

    /** Makes the keys of a newly created account. */
    public void register(ApiKey apiKey, byte[] password, ReadyListener readyListener, MessageCallback messageCallback) {
        deriveKeys(apiKey, password, readyListener, messageCallback);
    }

    /** Makes the keys of an account signed in on this device. */
    public void login(ApiKey apiKey, byte[] password, ReadyListener readyListener, MessageCallback messageCallback) {
        deriveKeys(apiKey, password, readyListener, messageCallback);
    }

    private void deriveKeys(ApiKey apiKey, byte[] password, ReadyListener readyListener, MessageCallback messageCallback) {
        SecretKey key;
        SecretKey hmacKey;
        try {
            byte[] encodedPassword = CryptoUtils.toHex(password).getBytes(StandardCharsets.UTF_8);
            key = keyDeriver.deriveKey(encodedPassword, apiKey.getSalt());
            hmacKey = keyDeriver.deriveHMacKey(encodedPassword, apiKey.getHmacSalt());
        } catch (RuntimeException e) {
            messageCallback.onMessage(e.getMessage());
            return;
        }
        keyStorage.saveKey(KeyStorage.KeyType.ENCRIPTION, key);
        keyStorage.saveKey(KeyStorage.KeyType.HMAC, hmacKey);
        readyListener.onReady();
    }

    /**
     * Version 4 data belongs to the newer cipher of the native libtermius library, which this
     * build lacks: nothing is written in it (getCryptoKeys never asks for it) and such data can't
     * be read, so both give null, the ciphers' failure value.
     */
    public byte[] encryptVersion4(byte[] data) {
        return null;
    }

    public byte[] decryptVersion4(byte[] data) {
        return null;
    }
}
