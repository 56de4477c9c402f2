/*
 * Holds the account's secret key, its HMAC key and the version4Encryption flag. All three are set
 * once in the constructor and are only read back through the getters.
 */
package com.server.auditor.ssh.client.app;

import javax.crypto.SecretKey;

/** The account's encryption and HMAC keys. */
public class CryptoKeys {
    private final SecretKey secretKey;
    private final SecretKey hmacKey;
    private final boolean version4Encryption;

    public CryptoKeys(SecretKey secretKey, SecretKey hmacKey, boolean version4Encryption) {
        this.secretKey = secretKey;
        this.hmacKey = hmacKey;
        this.version4Encryption = version4Encryption;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public SecretKey getHmacKey() {
        return hmacKey;
    }

    public boolean isVersion4Encryption() {
        return version4Encryption;
    }
}
