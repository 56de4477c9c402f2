/*
 * Static helpers that take SSH options. showSessionInfo and autoDisconnect return false whatever
 * options are passed, onError and onSessionInfo have empty bodies, and decodeMessage turns bytes
 * into text.
 */
package com.valmenex.termius.libtermius;

import java.nio.charset.StandardCharsets;

public final class SshOptionsUtils {
    public static boolean showSessionInfo(SshClient.ISshOptions options) {
        return false;
    }

    public static void onError(SshClient.ISshOptions options, int type, int code, String message) {
    }

    public static boolean autoDisconnect(SshClient.ISshOptions options) {
        return false;
    }

    public static void onSessionInfo(SshClient.ISshOptions options, SshSessionInfo sessionInfo) {
    }

    public static String decodeMessage(SshClient.ISshOptions options, byte[] data) {
        String message = "";
        // UTF-8 decoding replaces malformed bytes rather than throwing. Null data throws
        // NullPointerException, which is caught, so the method returns an empty string.
        try {
            message = new String(data, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }

        return message;
    }
}
