/*
 * Defines the single navigation action from the passphrase explanation screen to the single
 * sign-on sign-up screen, with four arguments: email, token, auth type and feature type. The
 * static factory passes them to a private constructor that rejects a null email or token and
 * stores all four in a map. getArguments turns that map into a Bundle keyed emailKey,
 * firebaseTokenKey, authType and featureType, the same keys SingleSignOnSignUpArgs.fromBundle
 * requires, so a bundle from this action passes its checks.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class PassphraseExplanationDirections {

    public static class ActionPassphraseExplanationToSingleSignOnSignUp implements NavDirections {
        /**
         * Written only by the constructor; it holds all four keys whenever construction succeeds.
         */
        private final HashMap arguments;

        @Override
        public int getActionId() {
            // The navigation action's resource id, which also takes part in equals and hashCode.
            return R.id.action_passphraseExplanation_to_singleSignOnSignUp;
        }

        @Override
        public Bundle getArguments() {
            // Builds a new Bundle on each call, strings with putString and codes with putInt, to
            // match the getString and getInt reads on the receiving side.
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
         * Unboxing relies on the constructor having stored the code.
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
         * Two actions are equal only when every argument matches in presence and value and their
         * action ids match; strings use null-aware equals.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionPassphraseExplanationToSingleSignOnSignUp actionPassphraseExplanationToSingleSignOnSignUp = (ActionPassphraseExplanationToSingleSignOnSignUp) obj;
            if (this.arguments.containsKey("emailKey") != actionPassphraseExplanationToSingleSignOnSignUp.arguments.containsKey("emailKey")) {
                return false;
            }
            if (getEmailKey() != null ? !getEmailKey().equals(actionPassphraseExplanationToSingleSignOnSignUp.getEmailKey()) : actionPassphraseExplanationToSingleSignOnSignUp.getEmailKey() != null) {
                return false;
            }
            if (this.arguments.containsKey("firebaseTokenKey") != actionPassphraseExplanationToSingleSignOnSignUp.arguments.containsKey("firebaseTokenKey")) {
                return false;
            }
            if (getFirebaseTokenKey() != null ? !getFirebaseTokenKey().equals(actionPassphraseExplanationToSingleSignOnSignUp.getFirebaseTokenKey()) : actionPassphraseExplanationToSingleSignOnSignUp.getFirebaseTokenKey() != null) {
                return false;
            }
            if (this.arguments.containsKey("authType") != actionPassphraseExplanationToSingleSignOnSignUp.arguments.containsKey("authType") || getAuthType() != actionPassphraseExplanationToSingleSignOnSignUp.getAuthType() || this.arguments.containsKey("featureType") != actionPassphraseExplanationToSingleSignOnSignUp.arguments.containsKey("featureType") || getFeatureType() != actionPassphraseExplanationToSingleSignOnSignUp.getFeatureType() || getActionId() != actionPassphraseExplanationToSingleSignOnSignUp.getActionId()) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Folds email hash, token hash, auth type and feature type by 31 from a start of 31,
            // then adds the action id last. With hashes 1 and 2, codes 3 and 4 and action id 5:
            // 955331*31 + 5 = 29615266.
            return (((((((((getEmailKey() != null ? getEmailKey().hashCode() : 0) + 31) * 31) + (getFirebaseTokenKey() != null ? getFirebaseTokenKey().hashCode() : 0)) * 31) + getAuthType()) * 31) + getFeatureType()) * 31) + getActionId();
        }

        public String toString() {
            return "ActionPassphraseExplanationToSingleSignOnSignUp(actionId=" + getActionId() + "){emailKey=" + getEmailKey() + ", firebaseTokenKey=" + getFirebaseTokenKey() + ", authType=" + getAuthType() + ", featureType=" + getFeatureType() + "}";
        }

        /**
         * Email is checked before token, so with both null the message names emailKey. The two int
         * codes need no check.
         */
        private ActionPassphraseExplanationToSingleSignOnSignUp(String email, String firebaseToken, int authType, int featureType) {
            this.arguments = new HashMap();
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
    }

    /**
     * The only public way to create the action, since its constructor is private.
     */
    public static ActionPassphraseExplanationToSingleSignOnSignUp actionPassphraseExplanationToSingleSignOnSignUp(String email, String firebaseToken, int authType, int featureType) {
        return new ActionPassphraseExplanationToSingleSignOnSignUp(email, firebaseToken, authType, featureType);
    }
}
