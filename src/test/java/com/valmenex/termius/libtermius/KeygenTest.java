package com.valmenex.termius.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeygenTest {
    static Keygen.IKeygenOptions options(int type, String password) {
        return new Keygen.IKeygenOptions() {
            public int getKeyType() { return type; }
            public int getEncoding() { return KEY_ENCODING_AES256; }
            public int getBits() { return 0; }
            public int getRounds() { return 0; }
            public String getPassword() { return password; }
            public String getCurve() { return null; }
            public boolean getIncludePublicKey() { return true; }
            public String getComment() { return "me@test"; }
        };
    }

    @Test
    public void generatedKeyGivesItsPublicKeyAndFingerprintBack() {
        SshKey key = Keygen.generateSshKey(options(Keygen.IKeygenOptions.KEY_TYPE_ED, "secret"));
        assertEquals(SshKey.KEY_TYPE_ED25519, key.getType());
        assertTrue(key.getPublicKey().startsWith("ssh-ed25519 "));
        assertTrue(Keygen.validatePrivateKeyFormat(key.getPrivateKey()));
        assertTrue(Keygen.checkPrivateKeyEncrypted(key.getPrivateKey()));
        assertTrue(Keygen.checkPrivateKeyEncryptedWithPassword(key.getPrivateKey(), "secret"));
        assertFalse(Keygen.checkPrivateKeyEncryptedWithPassword(key.getPrivateKey(), "wrong"));

        String publicKey = Keygen.generatePublicFromPrivate(key.getPrivateKey(), "secret");
        assertEquals(key.getPublicKey().split(" ")[1], publicKey.split(" ")[1]);
        assertNull(Keygen.generatePublicFromPrivate(key.getPrivateKey(), "wrong"));
        assertEquals(key.getFingerprint(), Keygen.getPublicKeyFingerprint(publicKey));
        assertTrue(Keygen.validatePublicKeyFormat(publicKey));
    }

    @Test
    public void rsaKeyWithoutPasswordIsPlain() {
        SshKey key = Keygen.generateSshKey(options(Keygen.IKeygenOptions.KEY_TYPE_RSA, ""));
        assertEquals(SshKey.KEY_TYPE_RSA, key.getType());
        assertFalse(Keygen.checkPrivateKeyEncrypted(key.getPrivateKey()));
        assertTrue(Keygen.generatePublicFromPrivate(key.getPrivateKey(), null).startsWith("ssh-rsa "));
    }

    @Test
    public void badKeysAreRejected() {
        assertFalse(Keygen.validatePublicKeyFormat("ssh-rsa not-a-key"));
        assertFalse(Keygen.validatePrivateKeyFormat("-----BEGIN OPENSSH PRIVATE KEY-----\ngarbage\n"));
        assertNull(Keygen.getPublicKeyFingerprint("nonsense"));
        assertFalse(Keygen.checkPrivateKeyIsPuttyKey("-----BEGIN OPENSSH PRIVATE KEY-----"));
    }
}
