/*
 * Builds a MobileDevice from android.os.Build values, this app's package version name and the
 * token the caller passes, while the push token is always empty. MobileDevice is an immutable
 * holder read only through getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Build;

import com.server.auditor.ssh.client.app.TermiusApplication;

/** Describes this device as the sign-in sends it: name, model, OS and app version. */
public class MobileDeviceHelper {

    /**
     * Never throws for the version: any exception while reading the package info, or a null
     * versionName, gives an empty app version instead.
     */
    public MobileDevice getMobileDevice(String token) {
        String appVersion;
        try {
            appVersion = TermiusApplication.q().getPackageManager()
                    .getPackageInfo(TermiusApplication.q().getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "";
        }
        // Manufacturer becomes the name and model the subName; a release of "14" gives the
        // osVersion "Android 14".
        return new MobileDevice(Build.MANUFACTURER, Build.MODEL, token,
                "Android " + Build.VERSION.RELEASE, appVersion == null ? "" : appVersion, "");
    }

    public static class MobileDevice {
        private final String name;
        private final String subName;
        private final String token;
        private final String osVersion;
        private final String appVersion;
        private final String pushToken;

        /**
         * Package-private, so outside this package a MobileDevice comes only from getMobileDevice.
         */
        MobileDevice(String name, String subName, String token, String osVersion, String appVersion,
                     String pushToken) {
            this.name = name;
            this.subName = subName;
            this.token = token;
            this.osVersion = osVersion;
            this.appVersion = appVersion;
            this.pushToken = pushToken;
        }

        public String getName() {
            return name;
        }

        public String getSubName() {
            return subName;
        }

        public String getToken() {
            return token;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getPushToken() {
            return pushToken;
        }
    }
}
