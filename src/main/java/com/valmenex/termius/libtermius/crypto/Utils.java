package com.valmenex.termius.libtermius.crypto;

public final class Utils {
    private Utils() {
    }

    /** The format version a ciphertext starts with (its first byte). */
    public static int getVersionFromCiphertext(byte[] ciphertext) {
        return ciphertext[0];
    }
}
