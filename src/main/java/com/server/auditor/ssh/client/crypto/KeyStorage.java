/*
 * Stores each kind of derived key as its raw encoded bytes under its own entry and builds a key
 * spec from those bytes on read; isReady checks the enabled kinds against what getKey finds.
 */
package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import java.util.EnumSet;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account's derived keys in the secure store. Ready once every enabled kind of key is stored.
 */
public class KeyStorage {
    /**
     * The strings are the entry names in the store, so renaming one loses the key saved under it.
     */
    public enum KeyType {
        HMAC("account_hmac_key"),
        ENCRIPTION("account_encryption_key");

        private final String entry;

        KeyType(String entry) {
            this.entry = entry;
        }
    }

    private final KeyValueStorage keyValueStorage;
    private final Set<KeyType> enabled = EnumSet.noneOf(KeyType.class);

    public KeyStorage(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    public void enable(KeyType type) {
        enabled.add(type);
    }

    public boolean isReady() {
        // With nothing enabled, the storage never counts as ready.
        if (enabled.isEmpty()) return false;
        for (KeyType type : enabled) {
            if (getKey(type) == null) return false;
        }
        return true;
    }

    public void saveKey(KeyType type, SecretKey key) {
        keyValueStorage.setData(type.entry, key.getEncoded());
    }

    /** The stored key, or null when there is none. */
    public SecretKey getKey(KeyType type) {
        byte[] key = keyValueStorage.getData(type.entry, new byte[0]);
        // An empty array, whether missing or stored, means no key, and SecretKeySpec would reject
        // it; every key comes back labelled AES.
        return key.length == 0 ? null : new SecretKeySpec(key, "AES");
    }
}
