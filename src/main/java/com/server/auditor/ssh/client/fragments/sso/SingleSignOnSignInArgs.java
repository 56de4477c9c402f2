/*
 * Carries the arguments of the single sign-on sign-in screen: an email, a token string, an int
 * auth type, and an optional linking flag that defaults to false. fromBundle fails on a missing or
 * null required entry and stores false when the flag is absent. The builder takes the three
 * required values and sets the flag only when setIsLinking is called. toBundle writes every entry
 * back and always writes the flag, while isLinking, equals, hashCode and toString read through the
 * getters.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SingleSignOnSignInArgs implements NavArgs {
    /**
     * Maps each bundle key to a String, String, Integer and, when set, a Boolean for the flag.
     */
    private final HashMap arguments = new HashMap();

    private SingleSignOnSignInArgs() {
    }

    private SingleSignOnSignInArgs(HashMap hashMap) {
        this.arguments.putAll(hashMap);
    }

    /**
     * Required entries are checked in the order email, token, auth type, and the first failure
     * throws IllegalArgumentException. The linking flag is read only after all three succeed and
     * cannot fail.
     */
    public static SingleSignOnSignInArgs fromBundle(Bundle bundle) {
        SingleSignOnSignInArgs singleSignOnSignInArgs = new SingleSignOnSignInArgs();
        bundle.setClassLoader(SingleSignOnSignInArgs.class.getClassLoader());
        if (bundle.containsKey("emailKey")) {
            String email = bundle.getString("emailKey");
            if (email != null) {
                singleSignOnSignInArgs.arguments.put("emailKey", email);
                if (bundle.containsKey("firebaseTokenKey")) {
                    String firebaseToken = bundle.getString("firebaseTokenKey");
                    if (firebaseToken != null) {
                        singleSignOnSignInArgs.arguments.put("firebaseTokenKey", firebaseToken);
                        if (bundle.containsKey("authType")) {
                            singleSignOnSignInArgs.arguments.put("authType", Integer.valueOf(bundle.getInt("authType")));
                            if (bundle.containsKey("isLinkingKey")) {
                                singleSignOnSignInArgs.arguments.put("isLinkingKey", Boolean.valueOf(bundle.getBoolean("isLinkingKey")));
                            } else {
                                // A missing flag is stored as false, so every instance from this
                                // method holds an isLinkingKey entry.
                                singleSignOnSignInArgs.arguments.put("isLinkingKey", false);
                            }
                            return singleSignOnSignInArgs;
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

    public String getFirebaseTokenKey() {
        return (String) this.arguments.get("firebaseTokenKey");
    }

    /**
     * Treats an absent entry as false; this covers builder instances on which setIsLinking was
     * never called.
     */
    public boolean isLinking() {
        Boolean isLinkingKey = (Boolean) this.arguments.get("isLinkingKey");
        return isLinkingKey != null && isLinkingKey.booleanValue();
    }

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
        // Writes false when the flag was never set, so a bundle from this method always carries
        // isLinkingKey.
        if (this.arguments.containsKey("isLinkingKey")) {
            bundle.putBoolean("isLinkingKey", ((Boolean) this.arguments.get("isLinkingKey")).booleanValue());
        } else {
            bundle.putBoolean("isLinkingKey", false);
        }
        return bundle;
    }

    /**
     * The flag's key presence is compared as well as its value. A builder instance without
     * setIsLinking has no isLinkingKey entry, while one from fromBundle always has it, so the two
     * are not equal even though isLinking returns false for both.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SingleSignOnSignInArgs singleSignOnSignInArgs = (SingleSignOnSignInArgs) obj;
        if (this.arguments.containsKey("emailKey") != singleSignOnSignInArgs.arguments.containsKey("emailKey")) {
            return false;
        }
        if (getEmailKey() != null) {
            if (!getEmailKey().equals(singleSignOnSignInArgs.getEmailKey())) {
                return false;
            }
        } else if (singleSignOnSignInArgs.getEmailKey() != null) {
            return false;
        }
        if (this.arguments.containsKey("firebaseTokenKey") != singleSignOnSignInArgs.arguments.containsKey("firebaseTokenKey")) {
            return false;
        }
        if (getFirebaseTokenKey() != null) {
            if (!getFirebaseTokenKey().equals(singleSignOnSignInArgs.getFirebaseTokenKey())) {
                return false;
            }
        } else if (singleSignOnSignInArgs.getFirebaseTokenKey() != null) {
            return false;
        }
        if (this.arguments.containsKey("authType") != singleSignOnSignInArgs.arguments.containsKey("authType") || getAuthType() != singleSignOnSignInArgs.getAuthType() || this.arguments.containsKey("isLinkingKey") != singleSignOnSignInArgs.arguments.containsKey("isLinkingKey")) {
            return false;
        }
        return isLinking() == singleSignOnSignInArgs.isLinking();
    }

    public int hashCode() {
        // Folds email, token and auth type by 31, then adds 1 for a set flag or 0 otherwise. With
        // hashes 1 and 2, auth type 3 and the flag on: 955327 + 1 = 955328. Flag presence is not
        // hashed, so instances that differ only in presence still hash alike.
        return (isLinking() ? 1 : 0) + ((getAuthType() + (((((getEmailKey() != null ? getEmailKey().hashCode() : 0) + 31) * 31) + (getFirebaseTokenKey() != null ? getFirebaseTokenKey().hashCode() : 0)) * 31)) * 31);
    }

    public String toString() {
        return "SingleSignOnSignInArgs{emailKey=" + getEmailKey() + ", firebaseTokenKey=" + getFirebaseTokenKey() + ", authType=" + getAuthType() + ", isLinkingKey=" + isLinking() + "}";
    }

    public static class SingleSignOnSignInArgsBuilder {
        private final HashMap arguments = new HashMap();

        /**
         * Rejects a null email or token, checking email first. The flag is left unset, so built
         * instances report false until setIsLinking is called.
         */
        public SingleSignOnSignInArgsBuilder(String email, String firebaseToken, int authType) {
            if (email != null) {
                this.arguments.put("emailKey", email);
                if (firebaseToken != null) {
                    this.arguments.put("firebaseTokenKey", firebaseToken);
                    this.arguments.put("authType", Integer.valueOf(authType));
                    return;
                }
                throw new IllegalArgumentException("Argument \"firebaseTokenKey\" is marked as non-null but was passed a null value.");
            }
            throw new IllegalArgumentException("Argument \"emailKey\" is marked as non-null but was passed a null value.");
        }

        /**
         * Copies the builder's map into a new instance, so later setIsLinking calls do not change
         * objects already built.
         */
        public SingleSignOnSignInArgs build() {
            return new SingleSignOnSignInArgs(this.arguments);
        }

        /**
         * Returns this for chaining; calling it again overwrites the earlier value.
         */
        public SingleSignOnSignInArgsBuilder setIsLinking(boolean isLinking) {
            this.arguments.put("isLinkingKey", Boolean.valueOf(isLinking));
            return this;
        }
    }
}
