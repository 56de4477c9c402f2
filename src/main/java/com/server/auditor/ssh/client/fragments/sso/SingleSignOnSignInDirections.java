/*
 * Defines two navigation actions out of the single sign-on sign-in screen, each created by a
 * static factory that hands its values to a private constructor. One goes to the two-factor code
 * screen with three required strings: an email, an encoded password hex and a token. They are
 * stored under the keys email, encodedPasswordHex and firebaseToken, without the Key suffix the
 * other arguments in this package use. The other goes to the team setup request screen with one
 * required AuthResponseModel. Each action's getArguments copies its map into a new Bundle, and
 * equals, hashCode and toString include the action id.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import java.io.Serializable;
import java.util.HashMap;

public class SingleSignOnSignInDirections {

    public static class ActionSingleSignOnSignInToLoginRequireTwoFactorCode implements NavDirections {
        /**
         * Written only by the constructor; it holds all three string keys once construction
         * succeeds.
         */
        private final HashMap arguments;

        @Override
        public int getActionId() {
            return R.id.action_singleSignOnSignIn_to_loginRequireTwoFactorCode;
        }

        @Override
        public Bundle getArguments() {
            // Each present string is written, and because the constructor stores all three or
            // throws, all three always are.
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("email")) {
                bundle.putString("email", (String) this.arguments.get("email"));
            }
            if (this.arguments.containsKey("encodedPasswordHex")) {
                bundle.putString("encodedPasswordHex", (String) this.arguments.get("encodedPasswordHex"));
            }
            if (this.arguments.containsKey("firebaseToken")) {
                bundle.putString("firebaseToken", (String) this.arguments.get("firebaseToken"));
            }
            return bundle;
        }

        public String getEmail() {
            return (String) this.arguments.get("email");
        }

        public String getEncodedPasswordHex() {
            return (String) this.arguments.get("encodedPasswordHex");
        }

        public String getFirebaseToken() {
            return (String) this.arguments.get("firebaseToken");
        }

        /**
         * Compares each of the three strings by key presence and null-aware equals, then the
         * action id.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionSingleSignOnSignInToLoginRequireTwoFactorCode actionSingleSignOnSignInToLoginRequireTwoFactorCode = (ActionSingleSignOnSignInToLoginRequireTwoFactorCode) obj;
            if (this.arguments.containsKey("email") != actionSingleSignOnSignInToLoginRequireTwoFactorCode.arguments.containsKey("email")) {
                return false;
            }
            if (getEmail() != null ? !getEmail().equals(actionSingleSignOnSignInToLoginRequireTwoFactorCode.getEmail()) : actionSingleSignOnSignInToLoginRequireTwoFactorCode.getEmail() != null) {
                return false;
            }
            if (this.arguments.containsKey("encodedPasswordHex") != actionSingleSignOnSignInToLoginRequireTwoFactorCode.arguments.containsKey("encodedPasswordHex")) {
                return false;
            }
            if (getEncodedPasswordHex() != null ? !getEncodedPasswordHex().equals(actionSingleSignOnSignInToLoginRequireTwoFactorCode.getEncodedPasswordHex()) : actionSingleSignOnSignInToLoginRequireTwoFactorCode.getEncodedPasswordHex() != null) {
                return false;
            }
            if (this.arguments.containsKey("firebaseToken") != actionSingleSignOnSignInToLoginRequireTwoFactorCode.arguments.containsKey("firebaseToken")) {
                return false;
            }
            if (getFirebaseToken() != null ? !getFirebaseToken().equals(actionSingleSignOnSignInToLoginRequireTwoFactorCode.getFirebaseToken()) : actionSingleSignOnSignInToLoginRequireTwoFactorCode.getFirebaseToken() != null) {
                return false;
            }
            if (getActionId() != actionSingleSignOnSignInToLoginRequireTwoFactorCode.getActionId()) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Folds the three string hashes by 31 from a start of 31 and adds the action id last.
            // With hashes 1, 2 and 3 and action id 4: ((32*31+2)*31+3)*31 + 4 = 955331.
            return (((((((getEmail() != null ? getEmail().hashCode() : 0) + 31) * 31) + (getEncodedPasswordHex() != null ? getEncodedPasswordHex().hashCode() : 0)) * 31) + (getFirebaseToken() != null ? getFirebaseToken().hashCode() : 0)) * 31) + getActionId();
        }

        public String toString() {
            return "ActionSingleSignOnSignInToLoginRequireTwoFactorCode(actionId=" + getActionId() + "){email=" + getEmail() + ", encodedPasswordHex=" + getEncodedPasswordHex() + ", firebaseToken=" + getFirebaseToken() + "}";
        }

        /**
         * Checks email, then encodedPasswordHex, then firebaseToken, and throws
         * IllegalArgumentException naming the first null one. A partly filled object is never
         * returned.
         */
        private ActionSingleSignOnSignInToLoginRequireTwoFactorCode(String email, String encodedPasswordHex, String firebaseToken) {
            this.arguments = new HashMap();
            if (email != null) {
                this.arguments.put("email", email);
                if (encodedPasswordHex != null) {
                    this.arguments.put("encodedPasswordHex", encodedPasswordHex);
                    if (firebaseToken != null) {
                        this.arguments.put("firebaseToken", firebaseToken);
                        return;
                    }
                    throw new IllegalArgumentException("Argument \"firebaseToken\" is marked as non-null but was passed a null value.");
                }
                throw new IllegalArgumentException("Argument \"encodedPasswordHex\" is marked as non-null but was passed a null value.");
            }
            throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
        }
    }

    /**
     * The public entry point, since the constructor is private.
     */
    public static ActionSingleSignOnSignInToLoginRequireTwoFactorCode actionSingleSignOnSignInToLoginRequireTwoFactorCode(String email, String encodedPasswordHex, String firebaseToken) {
        return new ActionSingleSignOnSignInToLoginRequireTwoFactorCode(email, encodedPasswordHex, firebaseToken);
    }

    public static class ActionSingleSignOnSignInToTeamSetupRequest implements NavDirections {
        /**
         * Holds only the AuthResponseModel, under authResponseModel; the constructor guarantees it
         * is not null.
         */
        private final HashMap arguments;

        @Override
        public int getActionId() {
            return R.id.action_singleSignOnSignIn_to_teamSetupRequest;
        }

        @Override
        public Bundle getArguments() {
            // The Bundle method is chosen by the AuthResponseModel class, not by the object. If
            // that class implements Parcelable the value goes in with putParcelable; otherwise, if
            // it implements Serializable, it goes in with putSerializable; if it implements
            // neither, the call throws UnsupportedOperationException. The Parcelable branch would
            // also take a null value, but the constructor rules that out.
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("authResponseModel")) {
                AuthResponseModel authResponseModel = (AuthResponseModel) this.arguments.get("authResponseModel");
                if (!Parcelable.class.isAssignableFrom(AuthResponseModel.class) && authResponseModel != null) {
                    if (Serializable.class.isAssignableFrom(AuthResponseModel.class)) {
                        bundle.putSerializable("authResponseModel", (Serializable) Serializable.class.cast(authResponseModel));
                    } else {
                        throw new UnsupportedOperationException(AuthResponseModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                    }
                } else {
                    bundle.putParcelable("authResponseModel", (Parcelable) Parcelable.class.cast(authResponseModel));
                }
            }
            return bundle;
        }

        public AuthResponseModel getAuthResponseModel() {
            return (AuthResponseModel) this.arguments.get("authResponseModel");
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ActionSingleSignOnSignInToTeamSetupRequest actionSingleSignOnSignInToTeamSetupRequest = (ActionSingleSignOnSignInToTeamSetupRequest) obj;
            if (this.arguments.containsKey("authResponseModel") != actionSingleSignOnSignInToTeamSetupRequest.arguments.containsKey("authResponseModel")) {
                return false;
            }
            // Delegates the model comparison to AuthResponseModel's own equals before comparing
            // action ids.
            if (getAuthResponseModel() != null ? !getAuthResponseModel().equals(actionSingleSignOnSignInToTeamSetupRequest.getAuthResponseModel()) : actionSingleSignOnSignInToTeamSetupRequest.getAuthResponseModel() != null) {
                return false;
            }
            if (getActionId() != actionSingleSignOnSignInToTeamSetupRequest.getActionId()) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Starts from 31 plus the model's hash and folds in the action id: a model hash of 1
            // and action id 2 gives 32*31 + 2 = 994.
            return (((getAuthResponseModel() != null ? getAuthResponseModel().hashCode() : 0) + 31) * 31) + getActionId();
        }

        public String toString() {
            return "ActionSingleSignOnSignInToTeamSetupRequest(actionId=" + getActionId() + "){authResponseModel=" + getAuthResponseModel() + "}";
        }

        /**
         * Rejects a null model with IllegalArgumentException before anything is stored.
         */
        private ActionSingleSignOnSignInToTeamSetupRequest(AuthResponseModel authResponseModel) {
            this.arguments = new HashMap();
            if (authResponseModel != null) {
                this.arguments.put("authResponseModel", authResponseModel);
                return;
            }
            throw new IllegalArgumentException("Argument \"authResponseModel\" is marked as non-null but was passed a null value.");
        }
    }

    public static ActionSingleSignOnSignInToTeamSetupRequest actionSingleSignOnSignInToTeamSetupRequest(AuthResponseModel authResponseModel) {
        return new ActionSingleSignOnSignInToTeamSetupRequest(authResponseModel);
    }
}
