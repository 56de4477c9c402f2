/*
 * Reads the arguments of the single sign-on sign-up screen from a Bundle: an email, a token string
 * and two int codes, auth type and feature type, all required. fromBundle is the only way to get
 * an instance, since the constructor is private and the class has no builder or toBundle. It fills
 * one map, and every getter reads from that map. equals, hashCode and toString go through the
 * getters.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SingleSignOnSignUpArgs implements NavArgs {
    /**
     * Holds all four keys for any instance returned by fromBundle, so the casting getters never
     * meet a missing entry.
     */
    private final HashMap arguments = new HashMap();

    private SingleSignOnSignUpArgs() {
    }

    /**
     * Checks email, token, auth type and feature type in that order, and throws
     * IllegalArgumentException naming the first missing entry or the first null string. The codes
     * are read with getInt only after containsKey confirms them, so a missing code is never taken
     * as 0.
     */
    public static SingleSignOnSignUpArgs fromBundle(Bundle bundle) {
        SingleSignOnSignUpArgs singleSignOnSignUpArgs = new SingleSignOnSignUpArgs();
        // Sets the bundle's class loader before any value is read.
        bundle.setClassLoader(SingleSignOnSignUpArgs.class.getClassLoader());
        if (bundle.containsKey("emailKey")) {
            String email = bundle.getString("emailKey");
            if (email != null) {
                singleSignOnSignUpArgs.arguments.put("emailKey", email);
                if (bundle.containsKey("firebaseTokenKey")) {
                    String firebaseToken = bundle.getString("firebaseTokenKey");
                    if (firebaseToken != null) {
                        singleSignOnSignUpArgs.arguments.put("firebaseTokenKey", firebaseToken);
                        if (bundle.containsKey("authType")) {
                            singleSignOnSignUpArgs.arguments.put("authType", Integer.valueOf(bundle.getInt("authType")));
                            if (bundle.containsKey("featureType")) {
                                singleSignOnSignUpArgs.arguments.put("featureType", Integer.valueOf(bundle.getInt("featureType")));
                                return singleSignOnSignUpArgs;
                            }
                            throw new IllegalArgumentException("Required argument \"featureType\" is missing and does not have an android:defaultValue");
                        }
                        throw new IllegalArgumentException("Required argument \"authType\" is missing and does not have an android:defaultValue");
                    }
                    throw new IllegalArgumentException("Argument \"firebaseTokenKey\" is marked as non-null but was passed a null value.");
                }
                throw new IllegalArgumentException("Required argument \"firebaseTokenKey\" is missing and does not have an android:defaultValue");
            }
            throw new IllegalArgumentException("Argument \"emailKey\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Required argument \"emailKey\" is missing and does not have an android:defaultValue");
    }

    public int getAuthType() {
        return ((Integer) this.arguments.get("authType")).intValue();
    }

    public String getEmailKey() {
        return (String) this.arguments.get("emailKey");
    }

    public int getFeatureType() {
        return ((Integer) this.arguments.get("featureType")).intValue();
    }

    public String getFirebaseTokenKey() {
        return (String) this.arguments.get("firebaseTokenKey");
    }

    /**
     * Each argument must match in key presence and value; strings use null-aware equals and codes
     * compare as ints.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SingleSignOnSignUpArgs singleSignOnSignUpArgs = (SingleSignOnSignUpArgs) obj;
        if (this.arguments.containsKey("emailKey") != singleSignOnSignUpArgs.arguments.containsKey("emailKey")) {
            return false;
        }
        if (getEmailKey() != null) {
            if (!getEmailKey().equals(singleSignOnSignUpArgs.getEmailKey())) {
                return false;
            }
        } else if (singleSignOnSignUpArgs.getEmailKey() != null) {
            return false;
        }
        if (this.arguments.containsKey("firebaseTokenKey") != singleSignOnSignUpArgs.arguments.containsKey("firebaseTokenKey")) {
            return false;
        }
        if (getFirebaseTokenKey() != null) {
            if (!getFirebaseTokenKey().equals(singleSignOnSignUpArgs.getFirebaseTokenKey())) {
                return false;
            }
        } else if (singleSignOnSignUpArgs.getFirebaseTokenKey() != null) {
            return false;
        }
        if (this.arguments.containsKey("authType") != singleSignOnSignUpArgs.arguments.containsKey("authType") || getAuthType() != singleSignOnSignUpArgs.getAuthType() || this.arguments.containsKey("featureType") != singleSignOnSignUpArgs.arguments.containsKey("featureType")) {
            return false;
        }
        return getFeatureType() == singleSignOnSignUpArgs.getFeatureType();
    }

    public int hashCode() {
        // Folds email hash, token hash and auth type by 31 from a start of 31, then adds the
        // feature type. Email hash 1, token hash 2, auth type 3 and feature type 4 give 955331.
        return getFeatureType() + ((getAuthType() + (((((getEmailKey() != null ? getEmailKey().hashCode() : 0) + 31) * 31) + (getFirebaseTokenKey() != null ? getFirebaseTokenKey().hashCode() : 0)) * 31)) * 31);
    }

    public String toString() {
        return "SingleSignOnSignUpArgs{emailKey=" + getEmailKey() + ", firebaseTokenKey=" + getFirebaseTokenKey() + ", authType=" + getAuthType() + ", featureType=" + getFeatureType() + "}";
    }
}
