package com.valmenex.terminal.utils;

import timber.log.Timber;

/** Keeps a trace of session events, to follow races between connects and disconnects. */
public final class SessionLogUtils {
    private SessionLogUtils() {
    }

    public static void appendLog(StringBuilder log, String tag, String message) {
        Timber.tag(tag).d(message);
        if (log != null) {
            log.append(tag).append(": ").append(message).append('\n');
        }
    }
}
