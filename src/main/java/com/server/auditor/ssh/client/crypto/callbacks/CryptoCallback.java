package com.server.auditor.ssh.client.crypto.callbacks;

/** Turns one text into its ciphertext (Base64) and back; null when that fails. */
public interface CryptoCallback {
    String encrypt(String text);

    String decrypt(String text);
}
