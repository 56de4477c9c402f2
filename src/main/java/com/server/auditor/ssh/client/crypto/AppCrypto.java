/*
 * Encrypts and decrypts strings with the app's local key from AppSettings, used as both the cipher
 * key and the HMAC key, and Base64-wraps the ciphertext. It passes no KeyProvider to CryptoBase,
 * and its public encrypt and decrypt resolve the key through the application context.
 */
package com.server.auditor.ssh.client.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;

import javax.crypto.SecretKey;

public class AppCrypto extends CryptoBase {
	public AppCrypto() {
		super((KeyProvider) null);
	}

	@Override
	public String encrypt(String password) {
		return encryptWithContext(password);
	}

	@Override
	public String decrypt(String text) {
		return this.decryptWithContext(text, TermiusApplication.getTermiusAppContext());
	}

	/**
	 * Overridden because keyProvider is null here.
	 */
	@Override
	protected byte[] encryptBytes(byte[] bytes, SecretKey key, SecretKey hmacKey) throws org.cryptonode.jncryptor.CryptorException {
		try {
			byte[] ciphertext = cipher.encryptData(bytes, key, hmacKey);

			return ciphertext;
		} catch (org.cryptonode.jncryptor.CryptorException crypto) {
			CrashReporter.INSTANCE.reportException(crypto);
			throw new org.cryptonode.jncryptor.CryptorException("Failed to generate ciphertext.", crypto);
		}
	}

	/**
	 * HMAC failures during decryption are reported with this class's tag; decryptString then
	 * returns null.
	 */
	@Override
	public void onError(org.cryptonode.jncryptor.InvalidHMACException error) {
		CrashReporter.INSTANCE.reportExceptionWithDetail(error, "AppCrypto");
	}

	/**
	 * Null or empty text comes back unchanged; otherwise the result is null when decryption fails,
	 * as decryptString returns.
	 */
	protected String decryptWithContext(String text, Context context) {
		if (TextUtils.isEmpty(text)) return text;
		AppSettings appSettings = AppSettings.getInstance();
		return decryptString(Base64.decode(text, Base64.DEFAULT),
				appSettings.getLocalKey(context), appSettings.getLocalKey(context));
	}

	/**
	 * Uses the application context rather than a caller's one; null or empty text is returned as
	 * is.
	 */
	protected String encryptWithContext(String text) {
		if (TextUtils.isEmpty(text)) return text;
		AppSettings appSettings = AppSettings.getInstance();
		return Base64.encodeToString(
				encryptString(text, appSettings.getLocalKey(TermiusApplication.getTermiusAppContext()),
						appSettings.getLocalKey(TermiusApplication.getTermiusAppContext())),
				Base64.DEFAULT);
	}
}
