/*
 * Round-trips a secret through EncryptedPreferences by way of the default shared preferences. It
 * also checks that AppCrypto's decrypt returns null once a single bit of a ciphertext is flipped.
 */
package com.server.auditor.ssh.client.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.TermiusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCryptoTest {
    @Test
    public void encryptedPreferenceReadsBack() {
        EncryptedPreferences preferences = new EncryptedPreferences(TermiusApplication.getTermiusAppContext());
        String cipherText = preferences.encrypt("s3cret passphrase");
        assertNotEquals("s3cret passphrase", cipherText);
        // commit() writes synchronously, so the value is in place before the read. It is stored
        // under "pinencryption" while the read asks for "pin", so the test pins that naming
        // between the two.
        PreferenceManager.getDefaultSharedPreferences(TermiusApplication.getTermiusAppContext()).edit()
                .putString("pinencryption", cipherText).commit();
        assertEquals("s3cret passphrase", preferences.getEncryptedString("pin", null));
    }

    @Test
    public void tamperedCipherTextGivesNull() {
        AppCrypto crypto = new AppCrypto();
        byte[] data = android.util.Base64.decode(crypto.encrypt("text"), android.util.Base64.DEFAULT);
        // Flips the lowest bit of the last decoded byte, after which decrypt must give null rather
        // than altered text.
        data[data.length - 1] ^= 1;
        assertNull(crypto.decrypt(android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT)));
    }
}
