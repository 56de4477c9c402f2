/*
 * Base for string encryption over an AES256JNCryptor that writes and reads ciphertext with a
 * separate cipher key and HMAC key. Subclasses supply encrypt, decrypt and onError; encryptString
 * and decryptString do the byte work and turn failures into a NullPointerException or a null
 * result.
 */
package com.server.auditor.ssh.client.crypto;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.crypto.callbacks.CryptoCallback;

import javax.crypto.SecretKey;

public abstract class CryptoBase implements CryptoCallback {
	protected int mode = 0;
	/**
	 * One cipher instance per object, used in both directions.
	 */
	protected final org.cryptonode.jncryptor.AES256JNCryptor cipher;
	protected KeyProvider keyProvider;

	public CryptoBase(KeyProvider keyProvider) {
		this.cipher = new org.cryptonode.jncryptor.AES256JNCryptor();
		this.keyProvider = keyProvider;
	}

	/**
	 * Keys are checked first, so a null key throws NullPointerException before any work; the
	 * message is encoded with the platform default charset.
	 */
	public byte[] encryptString(String message, SecretKey secretKey, SecretKey hmacKey) {
		org.apache.commons.lang3.Validate.notNull(secretKey, "Secret Key is null");
		org.apache.commons.lang3.Validate.notNull(hmacKey, "Secret HmacKey is null");
		byte[] data = message.getBytes();

		byte[] encodeString = null;

		try {
			encodeString = encryptBytes(data, secretKey, hmacKey);
		} catch (org.cryptonode.jncryptor.CryptorException cryptoE) {
			CrashReporter.INSTANCE.reportException(cryptoE);
			cryptoE.printStackTrace();
			// Callers see encryption failure as a NullPointerException carrying the cryptor's
			// message, after it is reported.
			throw new NullPointerException(cryptoE.getMessage());
		}

		return encodeString;
	}

	/**
	 * Returns null instead of throwing when decryption fails. Failures of type org.cryptonode.jncryptor.InvalidHMACException go to
	 * onError, and any other exception goes to the crash reporter.
	 */
	protected String decryptString(byte[] message, SecretKey secret, SecretKey hmacKey) throws NullPointerException {
		// Only the secret key is checked here; the HMAC key is passed to the cryptor unchecked.
		org.apache.commons.lang3.Validate.notNull(secret, "Secret Key is null");
		byte[] byteCiphertext;
		try {
			byteCiphertext = cipher.decryptData(message, secret, hmacKey);
			return new String(byteCiphertext);
		} catch (org.cryptonode.jncryptor.InvalidHMACException error) {
			onError(error);
		} catch (Exception e1) {
			CrashReporter.INSTANCE.reportExceptionWithDetail(e1, "Decrypt String");
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports the original failure, then wraps it in a new CryptorException with a fixed message.
	 */
	protected byte[] encryptBytes(byte[] bytes, SecretKey key, SecretKey hmacKey) throws org.cryptonode.jncryptor.CryptorException {
		try {
			byte[] ciphertext = cipher.encryptData(bytes, key, hmacKey);

			return ciphertext;
		} catch (org.cryptonode.jncryptor.CryptorException crypto) {
			CrashReporter.INSTANCE.reportException(crypto);
			throw new org.cryptonode.jncryptor.CryptorException("Failed to generate ciphertext.", crypto);
		}
	}

	public abstract void onError(org.cryptonode.jncryptor.InvalidHMACException error);
}
