/*
 * Carries the login screen's two arguments through a Bundle under the keys "featureType" and
 * "email". fromBundle and toBundle use the same keys, so a round trip returns equal values.
 * Builder offers the same pair for code that builds the arguments directly.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the login screen: the feature the user came from, and an e-mail to fill in.
 */
public class LoginArgs implements NavArgs {
    private final int featureType;
    private final String email;

    private LoginArgs(int featureType, String email) {
        this.featureType = featureType;
        this.email = email;
    }

    public static LoginArgs fromBundle(Bundle bundle) {
        String email = bundle.getString("email");
        // A missing "featureType" reads as 0 and a missing "email" as "", so getEmail is non-null
        // for any bundle read here.
        return new LoginArgs(bundle.getInt("featureType", 0), email != null ? email : "");
    }

    public int getFeatureType() {
        return featureType;
    }

    public String getEmail() {
        return email;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("featureType", featureType);
        bundle.putString("email", email);
        return bundle;
    }

    public static class Builder {
        private int featureType;
        /**
         * The Builder starts from the same defaults fromBundle uses. setEmail stores whatever it
         * gets, null included.
         */
        private String email = "";

        public Builder setFeatureType(int featureType) {
            this.featureType = featureType;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public LoginArgs build() {
            return new LoginArgs(featureType, email);
        }
    }
}
