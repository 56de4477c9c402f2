package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.crypto.callbacks.CryptoCallback;

import javax.crypto.SecretKey;

public abstract class CryptoBase implements CryptoCallback {
	protected int mode = 0;
	protected final a0.c.a.b cipher;
	protected KeyProvider keyProvider;

	public CryptoBase(KeyProvider keyProvider) {
		this.cipher = new a0.c.a.b();
		this.keyProvider = keyProvider;
	}

	/**
	 * The message is encoded with the platform default charset. Any failure from encryptBytes is
	 * reported, then rethrown as a NullPointerException that carries the original message.
	 */
	public byte[] encryptString(String message, SecretKey secretKey, SecretKey hmacKey) {
		a0.a.a.b.h.e(secretKey, "Secret Key is null");
		a0.a.a.b.h.e(hmacKey, "Secret HmacKey is null");
		byte[] data = message.getBytes();

		byte[] encodeString = null;

		try {
			encodeString = encryptBytes(data, secretKey, hmacKey);
		} catch (a0.c.a.e cryptoE) {
			CrashReporter.INSTANCE.reportException(cryptoE);
			cryptoE.printStackTrace();
			throw new NullPointerException(cryptoE.getMessage());
		}

		return encodeString;
	}

	/**
	 * Returns null instead of throwing when decryption fails. Failures of type a0.c.a.g go to
	 * onError, and any other exception goes to the crash reporter.
	 */
	protected String decryptString(byte[] message, SecretKey secret, SecretKey hmacKey) throws NullPointerException {
		a0.a.a.b.h.e(secret, "Secret Key is null");
		byte[] byteCiphertext;
		try {
			byteCiphertext = cipher.b(message, secret, hmacKey);
			return new String(byteCiphertext);
		} catch (a0.c.a.g error) {
			onError(error);
		} catch (Exception e1) {
			CrashReporter.INSTANCE.reportExceptionWithDetail(e1, "Decrypt String");
			e1.printStackTrace();
		}
		return null;
	}

	protected byte[] encryptBytes(byte[] bytes, SecretKey key, SecretKey hmacKey) throws a0.c.a.e {
		try {
			byte[] ciphertext = cipher.e(bytes, buildKeyParam(key, keyProvider.getCryptoKeys().getSalt()),
					buildKeyParam(hmacKey, keyProvider.getCryptoKeys().getHmacSalt()));

			return ciphertext;
		} catch (a0.c.a.e crypto) {
			CrashReporter.INSTANCE.reportException(crypto);
			throw new a0.c.a.e("Failed to generate ciphertext.", crypto);
		}
	}

	/**
	 * The param is a Base64 salt string, decoded with NO_WRAP. AppCrypto encodes its salt bytes
	 * the same way before passing them in.
	 */
	protected final a0.c.a.j buildKeyParam(SecretKey key, String param) {
		return new a0.c.a.j(key, Base64.decode(param, Base64.NO_WRAP));
	}

	public abstract void onError(a0.c.a.g error);
}
