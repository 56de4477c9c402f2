/*
 * Static helpers for Telnet options: enableLogging returns false whatever options are passed, and
 * onError has an empty body.
 */
package com.valmenex.termius.libtermius;

public final class TelnetOptionsUtils {
    public static boolean enableLogging(TelnetClient.ITelnetOptions options) {
        return false;
    }

    public static void onError(
            TelnetClient.ITelnetOptions options,
            int type,
            int code,
            String message
    ) {
    }
}
