/*
 * Builds the NavDirections for the sign-up screen's three actions. The trial setup and single
 * sign-on actions carry no arguments, so the library's ActionOnlyNavDirections is used. The action
 * to login is a small builder whose e-mail and feature type can be set before navigating.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * The sign-up screen's actions in res/navigation/authentication_flow.xml.
 */
public class RegistrationFragmentDirections {
    private RegistrationFragmentDirections() {
    }

    public static ActionRegistrationToLogin actionRegistrationToLogin() {
        return new ActionRegistrationToLogin();
    }

    public static NavDirections actionRegistrationToTrialSetupRequest() {
        return new ActionOnlyNavDirections(R.id.action_registration_to_trialSetupRequest);
    }

    public static NavDirections actionRegistrationToSingleSignOnFlow() {
        return new ActionOnlyNavDirections(R.id.action_registration_to_single_sign_on_flow);
    }

    /** Opens the login screen with the e-mail and feature type as LoginArgs reads them. */
    public static class ActionRegistrationToLogin implements NavDirections {
        /**
         * The defaults "" and 0 match what LoginArgs.fromBundle falls back to, so an unset value
         * reads the same at the login screen as a missing one.
         */
        private String email = "";
        private int featureType;

        public ActionRegistrationToLogin setEmail(String email) {
            this.email = email;
            return this;
        }

        public ActionRegistrationToLogin setFeatureType(int featureType) {
            this.featureType = featureType;
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_registration_to_login;
        }

        @Override
        public Bundle getArguments() {
            // A fresh Bundle is built on each call, so a setter called after an earlier
            // getArguments still shows in the next one.
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            bundle.putInt("featureType", featureType);
            return bundle;
        }
    }
}
