/*
 * Read-only value holding a key's type code, fingerprint, public key and private key. All four are
 * set by the constructor and are only read through getters.
 */
package com.valmenex.termius.libtermius;

public final class SshKey {
    public SshKey(int type, String fingerprint, String publicKey, String privateKey) {
        this.type = type;
        this.fingerprint = fingerprint;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public final static int KEY_TYPE_RSA = 0;
    public final static int KEY_TYPE_DSA = 1;
    public final static int KEY_TYPE_ECDSA = 2;
    public final static int KEY_TYPE_ED25519 = 3;
    public final static int KEY_TYPE_SK_EC = 4;
    public final static int KEY_TYPE_SK_ED = 5;
    public final static int KEY_TYPE_UNKNOWN = 6;

    public int getType() {
        return type;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * This default never survives construction: field initializers run before the constructor
     * body, which then assigns the type passed in.
     */
    private int type = KEY_TYPE_UNKNOWN;
    private String fingerprint;
    private String publicKey;
    private String privateKey;
}
