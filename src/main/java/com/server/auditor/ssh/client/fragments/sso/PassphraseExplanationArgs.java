/*
 * Carries the navigation arguments for the passphrase explanation screen: an email, a token string
 * and two int codes, kept in one map under fixed string keys. fromBundle reads them from an
 * Android Bundle and rejects a missing or null entry. The builder fills the same map from plain
 * values, and toBundle writes it back under the same keys. equals, hashCode and toString read
 * through the getters, and every instance that fromBundle or the builder returns holds all four
 * keys.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PassphraseExplanationArgs implements NavArgs {
    /**
     * Maps each bundle key string to its value: a String for email and token, an Integer for each
     * code. It is written only before the instance is handed out.
     */
    private final HashMap arguments = new HashMap();

    private PassphraseExplanationArgs() {
    }

    /**
     * Used only by the builder; putAll copies the entries, so later changes to the builder's map
     * do not reach this instance.
     */
    private PassphraseExplanationArgs(HashMap hashMap) {
        this.arguments.putAll(hashMap);
    }

    /**
     * Checks email, token, auth type and feature type in that order. It throws
     * IllegalArgumentException naming the first entry that is missing, or, for the two strings,
     * present but null. The object is returned only after all four are stored.
     */
    public static PassphraseExplanationArgs fromBundle(Bundle bundle) {
        PassphraseExplanationArgs passphraseExplanationArgs = new PassphraseExplanationArgs();
        // Sets the bundle's class loader to this class's loader before any value is read, so
        // unparcelling resolves classes through the app's loader.
        bundle.setClassLoader(PassphraseExplanationArgs.class.getClassLoader());
        if (bundle.containsKey("emailKey")) {
            String email = bundle.getString("emailKey");
            if (email != null) {
                passphraseExplanationArgs.arguments.put("emailKey", email);
                if (bundle.containsKey("firebaseTokenKey")) {
                    String firebaseToken = bundle.getString("firebaseTokenKey");
                    if (firebaseToken != null) {
                        passphraseExplanationArgs.arguments.put("firebaseTokenKey", firebaseToken);
                        if (bundle.containsKey("authType")) {
                            // The containsKey check comes first because getInt returns 0 for an
                            // absent key, and that 0 would pass for a real code.
                            passphraseExplanationArgs.arguments.put("authType", Integer.valueOf(bundle.getInt("authType")));
                            if (bundle.containsKey("featureType")) {
                                passphraseExplanationArgs.arguments.put("featureType", Integer.valueOf(bundle.getInt("featureType")));
                                return passphraseExplanationArgs;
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

    /**
     * Unboxing would throw NullPointerException on an absent entry; fromBundle and the builder
     * both store this key.
     */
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
     * Copies each stored entry under its own key, strings with putString and codes with putInt, so
     * fromBundle on the result rebuilds an equal object. Keys absent from the map are skipped
     * rather than written as defaults.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("emailKey")) {
            bundle.putString("emailKey", (String) this.arguments.get("emailKey"));
        }
        if (this.arguments.containsKey("firebaseTokenKey")) {
            bundle.putString("firebaseTokenKey", (String) this.arguments.get("firebaseTokenKey"));
        }
        if (this.arguments.containsKey("authType")) {
            bundle.putInt("authType", ((Integer) this.arguments.get("authType")).intValue());
        }
        if (this.arguments.containsKey("featureType")) {
            bundle.putInt("featureType", ((Integer) this.arguments.get("featureType")).intValue());
        }
        return bundle;
    }

    /**
     * For each argument it compares key presence and then value: strings by null-aware equals,
     * codes as ints. The getClass check means a subclass instance never equals this one.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PassphraseExplanationArgs passphraseExplanationArgs = (PassphraseExplanationArgs) obj;
        if (this.arguments.containsKey("emailKey") != passphraseExplanationArgs.arguments.containsKey("emailKey")) {
            return false;
        }
        if (getEmailKey() != null) {
            if (!getEmailKey().equals(passphraseExplanationArgs.getEmailKey())) {
                return false;
            }
        } else if (passphraseExplanationArgs.getEmailKey() != null) {
            return false;
        }
        if (this.arguments.containsKey("firebaseTokenKey") != passphraseExplanationArgs.arguments.containsKey("firebaseTokenKey")) {
            return false;
        }
        if (getFirebaseTokenKey() != null) {
            if (!getFirebaseTokenKey().equals(passphraseExplanationArgs.getFirebaseTokenKey())) {
                return false;
            }
        } else if (passphraseExplanationArgs.getFirebaseTokenKey() != null) {
            return false;
        }
        if (this.arguments.containsKey("authType") != passphraseExplanationArgs.arguments.containsKey("authType") || getAuthType() != passphraseExplanationArgs.getAuthType() || this.arguments.containsKey("featureType") != passphraseExplanationArgs.arguments.containsKey("featureType")) {
            return false;
        }
        return getFeatureType() == passphraseExplanationArgs.getFeatureType();
    }

    /**
     * Folds the four values by 31, starting from 31 plus the email hash. With email hash 1, token
     * hash 2, auth type 3 and feature type 4: (32*31+2)*31 = 30814, (30814+3)*31 = 955327, then +4
     * = 955331. Int overflow wraps silently.
     */
    public int hashCode() {
        return getFeatureType() + ((getAuthType() + (((((getEmailKey() != null ? getEmailKey().hashCode() : 0) + 31) * 31) + (getFirebaseTokenKey() != null ? getFirebaseTokenKey().hashCode() : 0)) * 31)) * 31);
    }

    public String toString() {
        return "PassphraseExplanationArgs{emailKey=" + getEmailKey() + ", firebaseTokenKey=" + getFirebaseTokenKey() + ", authType=" + getAuthType() + ", featureType=" + getFeatureType() + "}";
    }

    /**
     * The constructor rejects a null email or token with IllegalArgumentException, checking email
     * first, and accepts any int for the two codes.
     */
    public static class PassphraseExplanationArgsBuilder {
        private final HashMap arguments = new HashMap();

        public PassphraseExplanationArgsBuilder(String email, String firebaseToken, int authType, int featureType) {
            if (email != null) {
                this.arguments.put("emailKey", email);
                if (firebaseToken != null) {
                    this.arguments.put("firebaseTokenKey", firebaseToken);
                    this.arguments.put("authType", Integer.valueOf(authType));
                    this.arguments.put("featureType", Integer.valueOf(featureType));
                    return;
                }
                throw new IllegalArgumentException("Argument \"firebaseTokenKey\" is marked as non-null but was passed a null value.");
            }
            throw new IllegalArgumentException("Argument \"emailKey\" is marked as non-null but was passed a null value.");
        }

        /**
         * Each call returns a new instance with its own copy of the map, so one builder can
         * produce several equal objects.
         */
        public PassphraseExplanationArgs build() {
            return new PassphraseExplanationArgs(this.arguments);
        }
    }
}
