package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersionUtils {
    private AppVersionUtils() {
    }

    /** The installed version's name, or "" when the package manager doesn't know it. */
    public static String getCurrentAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
