// Stand-in for the native library behind Keygen's native methods (not served). It hands the key
// work on to jsch's KeyPair and HostKey; the Robolectric shadow ShadowKeygen routes the native
// methods here.
package com.valmenex.termius.libtermius;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class NativeKeygen {
    private static final JSch JSCH = new JSch();

    private NativeKeygen() {}

    // The native methods declare no exceptions: a key that can't be read gives null or false.
    public static SshKey generateSshKey(Keygen.IKeygenOptions options) {
        try { return generateSshKey0(options); } catch (Exception e) { return null; }
    }

    public static String generatePublicFromPrivate(String privateKey, String password) {
        try { return generatePublicFromPrivate0(privateKey, password); } catch (Exception e) { return null; }
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        try { return checkPrivateKeyEncrypted0(privateKey); } catch (Exception e) { return false; }
    }

    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String password) {
        try { return checkPrivateKeyEncryptedWithPassword0(privateKey, password); } catch (Exception e) { return false; }
    }

    public static SshKey generateSshKeyFromPuttyKey(String kpxKey, String password, boolean onlyPublic) {
        try { return generateSshKeyFromPuttyKey0(kpxKey, password, onlyPublic); } catch (Exception e) { return null; }
    }

    public static String getPublicKeyFingerprint(String publicKey) {
        try { return getPublicKeyFingerprint0(publicKey); } catch (Exception e) { return null; }
    }

    private static SshKey generateSshKey0(Keygen.IKeygenOptions options) throws Exception {
        int type;
        switch (options.getKeyType()) {
            case Keygen.IKeygenOptions.KEY_TYPE_DSA: type = KeyPair.DSA; break;
            case Keygen.IKeygenOptions.KEY_TYPE_EC: type = KeyPair.ECDSA; break;
            case Keygen.IKeygenOptions.KEY_TYPE_ED: type = KeyPair.ED25519; break;
            default: type = KeyPair.RSA;
        }
        KeyPair pair = options.getBits() > 0 && type != KeyPair.ED25519
                ? KeyPair.genKeyPair(JSCH, type, options.getBits())
                : KeyPair.genKeyPair(JSCH, type);
        String password = options.getPassword();
        byte[] passphrase = password == null || password.isEmpty() ? null : bytes(password);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        if (options.getRounds() > 0) {
            pair.writeOpenSSHv1PrivateKey(privateKey, passphrase, options.getRounds());
        } else {
            pair.writeOpenSSHv1PrivateKey(privateKey, passphrase);
        }
        return toSshKey(pair, options.getComment(), privateKey.toString("UTF-8"));
    }

    private static String generatePublicFromPrivate0(String privateKey, String password) throws Exception {
        KeyPair pair = KeyPair.load(JSCH, bytes(privateKey), null);
        if (pair.isEncrypted() && !pair.decrypt(password == null ? null : bytes(password))) {
            return null;
        }
        return publicKey(pair, pair.getPublicKeyComment());
    }

    private static boolean checkPrivateKeyEncrypted0(String privateKey) throws Exception {
        return KeyPair.load(JSCH, bytes(privateKey), null).isEncrypted();
    }

    private static boolean checkPrivateKeyEncryptedWithPassword0(String privateKey, String password)
            throws Exception {
        return password != null && KeyPair.load(JSCH, bytes(privateKey), null).decrypt(bytes(password));
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey != null && privateKey.startsWith("PuTTY-User-Key-File-");
    }

    private static SshKey generateSshKeyFromPuttyKey0(String kpxKey, String password,
            boolean onlyPublicKeyFromPrivate) throws Exception {
        KeyPair pair = KeyPair.load(JSCH, bytes(kpxKey), null);
        if (pair.isEncrypted() && !pair.decrypt(password == null ? null : bytes(password))) {
            return null;
        }
        String privateKey = null;
        if (!onlyPublicKeyFromPrivate) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pair.writeOpenSSHv1PrivateKey(out, password == null || password.isEmpty() ? null : bytes(password));
            privateKey = out.toString("UTF-8");
        }
        return toSshKey(pair, pair.getPublicKeyComment(), privateKey);
    }

    private static String getPublicKeyFingerprint0(String publicKey) throws Exception {
        return hostKey(publicKey).getFingerPrint(JSCH);
    }

    public static boolean validatePublicKeyFormat(String publicKey) {
        try {
            return hostKey(publicKey).getType() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean validatePrivateKeyFormat(String privateKey) {
        try {
            return KeyPair.load(JSCH, bytes(privateKey), null).getKeyType() != KeyPair.UNKNOWN;
        } catch (Exception e) {
            return false;
        }
    }

    private static HostKey hostKey(String publicKey) throws Exception {
        String[] parts = publicKey.trim().split("\\s+");
        return new HostKey("", Base64.getDecoder().decode(parts.length > 1 ? parts[1] : parts[0]));
    }

    private static SshKey toSshKey(KeyPair pair, String comment, String privateKey) {
        int type;
        switch (pair.getKeyType()) {
            case KeyPair.RSA: type = SshKey.KEY_TYPE_RSA; break;
            case KeyPair.DSA: type = SshKey.KEY_TYPE_DSA; break;
            case KeyPair.ECDSA: type = SshKey.KEY_TYPE_ECDSA; break;
            case KeyPair.ED25519: type = SshKey.KEY_TYPE_ED25519; break;
            default: type = SshKey.KEY_TYPE_UNKNOWN;
        }
        return new SshKey(type, pair.getFingerPrint(), publicKey(pair, comment), privateKey);
    }

    private static String publicKey(KeyPair pair, String comment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pair.writePublicKey(out, comment == null ? "" : comment);
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
