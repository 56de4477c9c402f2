package com.valmenex.termius.libtermius;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Loads the key library for the Robolectric host: Keygen's native methods run NativeKeygen
 * (stubs/android). Registered in robolectric.properties.
 */
@Implements(Keygen.class)
public class ShadowKeygen {
    @Implementation
    protected static SshKey generateSshKey(Keygen.IKeygenOptions options) {
        return NativeKeygen.generateSshKey(options);
    }

    @Implementation
    protected static String generatePublicFromPrivate(String privateKey, String password) {
        return NativeKeygen.generatePublicFromPrivate(privateKey, password);
    }

    @Implementation
    protected static boolean checkPrivateKeyEncrypted(String privateKey) {
        return NativeKeygen.checkPrivateKeyEncrypted(privateKey);
    }

    @Implementation
    protected static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String password) {
        return NativeKeygen.checkPrivateKeyEncryptedWithPassword(privateKey, password);
    }

    @Implementation
    protected static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return NativeKeygen.checkPrivateKeyIsPuttyKey(privateKey);
    }

    @Implementation
    protected static SshKey generateSshKeyFromPuttyKey(String kpxKey, String password, boolean onlyPublic) {
        return NativeKeygen.generateSshKeyFromPuttyKey(kpxKey, password, onlyPublic);
    }

    @Implementation
    protected static String getPublicKeyFingerprint(String publicKey) {
        return NativeKeygen.getPublicKeyFingerprint(publicKey);
    }

    @Implementation
    protected static boolean validatePublicKeyFormat(String publicKey) {
        return NativeKeygen.validatePublicKeyFormat(publicKey);
    }

    @Implementation
    protected static boolean validatePrivateKeyFormat(String privateKey) {
        return NativeKeygen.validatePrivateKeyFormat(privateKey);
    }
}
