/*
 * Converts dp to pixels using the system display density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.server.auditor.ssh.client.utils;

import android.content.res.Resources;

public final class WindowSizeUtils {

    private WindowSizeUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
