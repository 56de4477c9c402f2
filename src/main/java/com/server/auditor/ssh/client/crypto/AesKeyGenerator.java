/*
 * Makes AES keys, random or wrapped from given bytes, and tells an optional listener about each
 * random one.
 */
package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.crypto.callbacks.KeyListener;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesKeyGenerator {
	private KeyListener listener;

	public AesKeyGenerator() {}

	/**
	 * 32 random bytes give a 256-bit key; the listener sees it before the caller does.
	 */
	public SecretKey generateKey() {
		SecureRandom r = new SecureRandom();
		byte[] key = new byte[32];
		r.nextBytes(key);
		SecretKey secretKey = new SecretKeySpec(key, "AES");
		if (this.listener != null) this.listener.onKeyGenerated(secretKey);
		return secretKey;
	}

	/**
	 * Returns nothing, so the new key reaches callers only through the listener.
	 */
	public void regenerateKey() {
		SecureRandom r = new SecureRandom();
		byte[] key = new byte[32];
		r.nextBytes(key);
		SecretKey secretKey = new SecretKeySpec(key, "AES");
		if (this.listener != null) this.listener.onKeyGenerated(secretKey);
	}

	/**
	 * Empty input returns null; wrapping failures are printed and also return null.
	 */
	public SecretKey toSecretKey(byte[] key) {
		if (key.length == 0) return null;
		SecretKey secretKey = null;

		try {
			secretKey = new SecretKeySpec(key, "AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return secretKey;
	}

	public void setListener(KeyListener keyListener) {
		this.listener = keyListener;
	}
}
