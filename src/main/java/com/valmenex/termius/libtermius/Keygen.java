/*
 * Static JNI bindings for SSH key work: generating keys, changing a private key's password,
 * deriving public keys and fingerprints, checking encryption and format, and reading PuTTY keys
 * and certificates. Every method is native, so the backing library must be loaded before the first
 * call, or the JVM throws UnsatisfiedLinkError. Generation settings come in through
 * IKeygenOptions, and results come back as SshKey, SshCertificateInfo, strings or flags.
 */
package com.valmenex.termius.libtermius;

public class Keygen {
    public native static SshKey generateSshKey(IKeygenOptions keygenOptions);

    public native static SshKey resetPrivateKeyPassword(
            String privateKey,
            String password,
            IKeygenOptions keygenOptions
    );

    public native static String generatePublicFromPrivate(
            String privateKey,
            String password);

    public native static boolean checkPrivateKeyEncrypted(String privateKey);

    public native static boolean checkPrivateKeyEncryptedWithPassword(
            String privateKey,
            String password
    );

    public native static boolean checkPrivateKeyIsPuttyKey(String privateKey);

    public native static boolean checkPuttyKeyIsEncrypted(String kpxKey);

    public native static SshKey generateSshKeyFromPuttyKey(
            String kpxKey,
            String password,
            boolean onlyPublicKeyFromPrivate
    );

    public native static SshKey generateSshKeyFromPublicKey(String publicKey);

    public native static String getPublicKeyFingerprint(String publicKey);

    public native static SshCertificateInfo generateSshCertificateInfo(
            String publicKey,
            String certificate
    );

    public native static boolean validatePublicKeyFormat(String publicKey);

    public native static boolean validatePrivateKeyFormat(String privateKey);

    public native static int getKeyTypeFromOpenSSHPrivateKey(String privateKey);

    public native static boolean checkPublicKeyIsCertificate(String publicKey);

    /**
     * Options read by the native generator. Its key-type numbers differ from SshKey's: RSA is 1
     * here but 0 in SshKey, so the two sets of constants cannot be used for each other.
     */
    public interface IKeygenOptions {
        int KEY_TYPE_NONE = 0;
        int KEY_TYPE_RSA = 1;
        int KEY_TYPE_DSA = 2;
        int KEY_TYPE_EC = 3;
        int KEY_TYPE_ED = 4;

        int KEY_ENCODING_NONE = 0;
        int KEY_ENCODING_DES = 1;
        int KEY_ENCODING_DES3 = 2;
        int KEY_ENCODING_AES128 = 3;
        int KEY_ENCODING_AES192 = 4;
        int KEY_ENCODING_AES256 = 5;

        int getKeyType();

        int getEncoding();

        int getBits();

        int getRounds();

        String getPassword();

        String getCurve();

        boolean getIncludePublicKey();

        String getComment();
    }
}
