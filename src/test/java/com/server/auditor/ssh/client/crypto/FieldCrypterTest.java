/*
 * Before each test, saves freshly generated AES encryption and HMAC keys and then builds a
 * KeyProvider. The tests check two paths: FieldCrypter encrypting and decrypting the annotated
 * fields of a plain object, and LegacyCrypto round-tripping a string. The second test saves new
 * keys midway to show that ciphertext made under the earlier keys no longer decrypts.
 */
package com.server.auditor.ssh.client.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.server.auditor.ssh.client.annotations.Cryptable;
import com.server.auditor.ssh.client.annotations.DecryptionFallback;
import com.server.auditor.ssh.client.annotations.FallbackMode;
import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.KeyGenerator;

import kotlin.jvm.internal.DefaultConstructorMarker;

@RunWith(RobolectricTestRunner.class)
public class FieldCrypterTest {
    /**
     * Fixture: password is marked for encryption, while label carries the UNCHANGED decryption
     * fallback and is expected to come back exactly as written.
     */
    public static class Item {
        @Cryptable
        public String password;
        @DecryptionFallback(decryptionFallback = FallbackMode.UNCHANGED)
        public String label;
    }

    private KeyProvider keyProvider;

    @Before
    public void storeAccountKeys() throws Exception {
        KeyStorage keyStorage = new KeyStorage(AppSettings.getInstance().getKeyValueStorage());
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // Both keys come from one generator set to 256 bits, so each generateKey call yields a
        // distinct random key.
        generator.init(256);
        keyStorage.saveKey(KeyStorage.KeyType.ENCRIPTION, generator.generateKey());
        keyStorage.saveKey(KeyStorage.KeyType.HMAC, generator.generateKey());
        // Calls Kotlin's synthetic default-argument constructor, identified by
        // DefaultConstructorMarker; its int argument is the bit mask that tells it which
        // parameters to fill with their declared defaults. The provider is created only after both
        // keys are saved.
        keyProvider = new KeyProvider(null, null, null, 7, (DefaultConstructorMarker) null);
    }

    @Test
    public void fieldsRoundTripThroughTheDatabaseCrypter() throws Exception {
        // Built as DatabaseHostFactory builds it.
        FieldCrypter crypter = new FieldCrypter(new LegacyCrypto(keyProvider), AppSettings.getInstance().isStrictCrypto());
        Item item = new Item();
        item.password = "hunter2";
        item.label = "plain label";

        // encryptFields changes the object in place, so item now holds the ciphertext that
        // decryptFields reads back.
        crypter.encryptFields(item, Item.class);
        assertNotEquals("hunter2", item.password);

        Item read = crypter.decryptFields(item, Item.class);
        assertEquals("hunter2", read.password);
        assertEquals("plain label", read.label);
    }

    @Test
    public void legacyCiphertextReadsBackAndRejectsOtherKeys() throws Exception {
        String cipherText = new LegacyCrypto(keyProvider).encrypt("secret");
        assertNotEquals("secret", cipherText);
        assertEquals("secret", new LegacyCrypto(keyProvider).decrypt(cipherText));

        // Replaces both stored keys and the provider, so the earlier ciphertext must now decrypt
        // to null.
        storeAccountKeys();
        assertNull(new LegacyCrypto(keyProvider).decrypt(cipherText));
    }
}
