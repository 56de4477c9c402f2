package com.server.auditor.ssh.client.crypto;

/** Password forms the password fields hand on: UTF-8 bytes and their hex digits. */
public final class EncryptionUtil {
    private EncryptionUtil() {
    }

    public static byte[] convertCharsArrayToBytesArray(char[] chars) {
        return CryptoUtils.toUtf8Bytes(chars);
    }

    public static char[] convertByteArrayToHex(byte[] bytes) {
        return CryptoUtils.bytesToHexChars(bytes);
    }
}
