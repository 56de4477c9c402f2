package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyDeriver {

	public static final Companion companion;

	private final SecretKey deriveKeyFromBase64Salt(byte[] encodedPassword, String salt) {
		try {
			byte[] saltBytes = Base64.decode(salt, 0);
			return this.pbkdf2(encodedPassword, saltBytes);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private final SecretKey pbkdf2(byte[] encodedPassword, byte[] salt) throws Exception {
		SecretKeySpec key;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] passwordBytes = CryptoUtils.hexStringToBytes(new String(encodedPassword, kotlin.text.Charsets.UTF_8));
			char[] passwordChars = CryptoUtils.toUtf8Chars(passwordBytes);
			Arrays.fill(passwordBytes, (byte) 0);
			int keySize = 256;
			PBEKeySpec keySpec = new PBEKeySpec(passwordChars, salt, 10000, keySize);
			SecretKey secretKey = factory.generateSecret(keySpec);
			keySpec.clearPassword();
			Arrays.fill(passwordChars, '\u0000');
			key = new SecretKeySpec(secretKey.getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			CrashReporter.INSTANCE.reportException(e);
			int keySize = 256;
			key = new SecretKeySpec(new byte[keySize / 8], "AES");
		}

		return key;
	}

	public final SecretKey deriveHMacKey(byte[] encodedPassword, String hMacSalt) {
		return this.deriveKeyFromBase64Salt(encodedPassword, hMacSalt);
	}

	public final SecretKey deriveKey(byte[] encodedPassword, String salt) {
		return this.deriveKeyFromBase64Salt(encodedPassword, salt);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		Companion companionInstance = new Companion();
		companion = companionInstance;
	}

	public static final class Companion {
		private Companion() {}
	}
}
