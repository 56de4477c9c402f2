package com.server.auditor.ssh.client.utils;

public final class StringHelper {
    private StringHelper() {
    }

    /** Null becomes the empty text. */
    public static String normalize(String text) {
        return text == null ? "" : text;
    }
}
