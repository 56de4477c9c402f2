/*
 * Carries the sign-up screen's three arguments under "featureType", "email" and
 * "needTrialAccount". fromBundle fills in 0, "" and false for missing keys, and toBundle writes
 * all three back under the same keys. Builder can set only the feature type and trial flag: build
 * always passes "" for the e-mail, so a filled-in address can reach this class only through
 * fromBundle.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the sign-up screen: the feature the user came from, an e-mail to fill in, and
 * whether the new account starts a trial.
 */
public class RegistrationArgs implements NavArgs {
    private final int featureType;
    private final String email;
    private final boolean needTrialAccount;

    private RegistrationArgs(int featureType, String email, boolean needTrialAccount) {
        this.featureType = featureType;
        this.email = email;
        this.needTrialAccount = needTrialAccount;
    }

    public static RegistrationArgs fromBundle(Bundle bundle) {
        String email = bundle.getString("email");
        // A null or absent e-mail becomes "", so getEmail is never null for arguments read from a
        // bundle.
        return new RegistrationArgs(bundle.getInt("featureType", 0), email != null ? email : "",
                bundle.getBoolean("needTrialAccount", false));
    }

    public int getFeatureType() {
        return featureType;
    }

    public String getEmail() {
        return email;
    }

    public boolean getNeedTrialAccount() {
        return needTrialAccount;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("featureType", featureType);
        bundle.putString("email", email);
        bundle.putBoolean("needTrialAccount", needTrialAccount);
        return bundle;
    }

    /**
     * Fields start at 0 and false, matching the fromBundle defaults for missing keys.
     */
    public static class Builder {
        private int featureType;
        private boolean needTrialAccount;

        public Builder setFeatureType(int featureType) {
            this.featureType = featureType;
            return this;
        }

        public Builder setNeedTrialAccount(boolean needTrialAccount) {
            this.needTrialAccount = needTrialAccount;
            return this;
        }

        public RegistrationArgs build() {
            // The e-mail is fixed to "" because this Builder has no e-mail field.
            return new RegistrationArgs(featureType, "", needTrialAccount);
        }
    }
}
