package com.server.auditor.ssh.client.utils;

import android.content.Context;

/** The app's page in the store, where the help settings send a review. */
public final class StoreUrlUtils {
    private StoreUrlUtils() {
    }

    public static String getStoreUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }
}
