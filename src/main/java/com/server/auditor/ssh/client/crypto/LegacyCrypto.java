/*
 * Encrypts and decrypts Base64 strings with keys from a KeyProvider, using either the provider's
 * version 4 scheme or the CryptoBase cipher with its secret and HMAC keys.
 */
package com.server.auditor.ssh.client.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.valmenex.termius.libtermius.crypto.Utils;
import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.app.CryptoKeys;
import com.server.auditor.ssh.client.crypto.callbacks.CryptoCallback;

public class LegacyCrypto extends CryptoBase implements CryptoCallback {
	public LegacyCrypto(KeyProvider keyProvider) {
		super(keyProvider);
	}

	@Override
	public String encrypt(String text) {
		return this.encryptLegacy(text);
	}

	/**
	 * A NullPointerException, such as from a null secret key, is printed and turns into a null
	 * result.
	 */
	@Override
	public String decrypt(String text) {
		String decryptedText = null;

		try {
			decryptedText = this.decryptLegacy(text);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return decryptedText;
	}

	@Override
	public void onError(org.cryptonode.jncryptor.InvalidHMACException error) {
		CrashReporter.INSTANCE.reportExceptionWithDetail(error, "LegacyCrypto");
	}

	/**
	 * Keys are fetched before the empty check; the version of the decoded data picks the path, and
	 * a null version 4 result falls through to null.
	 */
	protected String decryptLegacy(String text) throws NullPointerException {
		CryptoKeys cp = keyProvider.getCryptoKeys();
		if (TextUtils.isEmpty(text)) return text;

		byte[] data = Base64.decode(text, Base64.DEFAULT);

		if (Utils.getVersionFromCiphertext(data) == 4) {
			byte[] decryptedText = keyProvider.decryptVersion4(data);
			if (decryptedText != null) {
				return new String(decryptedText);
			}
		} else {
			return decryptString(Base64.decode(text, Base64.DEFAULT), cp.getSecretKey(), cp.getHmacKey());
		}

		return null;
	}

	/**
	 * Here the provider's setting picks the scheme; a null version 4 result returns null, and an
	 * encryptString failure propagates as NullPointerException.
	 */
	protected String encryptLegacy(String text) {
		CryptoKeys cp = keyProvider.getCryptoKeys();

		if (cp.isVersion4Encryption()) {
			byte[] encryptedText = keyProvider.encryptVersion4(text.getBytes());
			if (encryptedText != null) {
				return Base64.encodeToString(encryptedText, Base64.DEFAULT);
			}
		} else {
			return Base64.encodeToString(encryptString(text, cp.getSecretKey(), cp.getHmacKey()), Base64.DEFAULT);
		}
		return null;
	}
}
