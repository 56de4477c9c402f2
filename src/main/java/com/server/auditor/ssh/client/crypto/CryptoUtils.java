package com.server.auditor.ssh.client.crypto;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CryptoUtils {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public CryptoUtils() {}

	public static String toHex(byte[] bytes) {
		return bytesToHex(bytes, false);
	}

	public static char[] toUtf8Chars(byte[] utf8Bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(utf8Bytes);
		CharBuffer charBuffer = StandardCharsets.UTF_8.decode(buffer);
		char[] utf8Chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
		Arrays.fill(charBuffer.array(), '\u0000');
		return utf8Chars;
	}

	public static String bytesToHex(byte[] hash, boolean useOldHex) {
		if (useOldHex) {
			timber.log.Timber.v("convertByteArrayToHex by old way");
			return (new BigInteger(hash)).toString(16);
		} else {
			timber.log.Timber.v("convertByteArrayToHex by new way");
			char[] chars = new char[hash.length * 2];

			for (int i = 0; i < hash.length; ++i) {
				int b = hash[i] & 255;
				chars[i * 2] = HEX_DIGITS[b >>> 4];
				chars[i * 2 + 1] = HEX_DIGITS[b & 15];
			}

			return new String(chars);
		}
	}

	public static char[] bytesToHexChars(byte[] hash) {
		char[] chars = new char[hash.length * 2];

		for (int i = 0; i < hash.length; ++i) {
			int b = hash[i] & 255;
			chars[i * 2] = HEX_DIGITS[b >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[b & 15];
		}

		return chars;
	}

	public static byte[] toUtf8Bytes(char[] utf8Chars) {
		CharBuffer charBuffer = CharBuffer.wrap(utf8Chars);
		ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
		byte[] utf8Bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
		Arrays.fill(byteBuffer.array(), (byte) 0);
		Arrays.fill(charBuffer.array(), '\u0000');
		return utf8Bytes;
	}

	public static byte[] hexToBytes(String hex, boolean useOldHex) {
		if (useOldHex) {
			timber.log.Timber.v("convertHexToByteArray by old way");
			return (new BigInteger(hex, 16)).toByteArray();
		} else {
			timber.log.Timber.v("convertHexToByteArray by new way");
			int len = hex.length();
			byte[] hash = new byte[len / 2];

			for (int i = 0; i < len; i += 2) {
				hash[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
			}

			return hash;
		}
	}

	public static String sha256HexOfBytes(byte[] bytesArray) {
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(hexToBytes(new String(bytesArray), false));
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(byteBuffer);
			Arrays.fill(byteBuffer.array(), (byte) 0);
			byte[] messageDigest = digest.digest();
			StringBuilder sb = new StringBuilder();
			byte[] digestBytes = messageDigest;
			int length = messageDigest.length;

			for (int i = 0; i < length; ++i) {
				byte bMessageDigest = digestBytes[i];
				sb.append(String.format("%02x", bMessageDigest));
			}

			digest.reset();
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String sha1Hex(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(input.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder sb = new StringBuilder();
			byte[] digestBytes = messageDigest;
			int length = messageDigest.length;

			for (int i = 0; i < length; ++i) {
				byte bMessageDigest = digestBytes[i];
				sb.append(String.format("%02x", bMessageDigest));
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String sha256Hex(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(input.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder sb = new StringBuilder();
			byte[] digestBytes = messageDigest;
			int length = messageDigest.length;

			for (int i = 0; i < length; ++i) {
				byte bMessageDigest = digestBytes[i];
				sb.append(String.format("%02x", bMessageDigest));
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static byte[] hexStringToBytes(String s) {
		return hexToBytes(s, false);
	}
}
