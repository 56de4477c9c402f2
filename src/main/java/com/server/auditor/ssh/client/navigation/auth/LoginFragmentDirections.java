/*
 * Builds the NavDirections for the login screen's three outgoing actions. Each one pairs an action
 * id from R with a Bundle keyed the way the target screen reads it. The single sign-on action
 * carries no arguments, so the library's ActionOnlyNavDirections is enough; the other two use the
 * private Directions holder.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

/** The login screen's actions in authentication_flow, with their arguments. */
public class LoginFragmentDirections {
    private LoginFragmentDirections() {
    }

    /**
     * Both values go in under "email" and "encodedPasswordHex" exactly as given, null included.
     */
    public static NavDirections actionLoginToLoginRequireTwoFactorCode(String email, String encodedPasswordHex) {
        Bundle arguments = new Bundle();
        arguments.putString("email", email);
        arguments.putString("encodedPasswordHex", encodedPasswordHex);
        return new Directions(R.id.action_login_to_loginRequireTwoFactorCode, arguments);
    }

    public static NavDirections actionLoginToTeamSetupRequest(AuthResponseModel authResponseModel) {
        Bundle arguments = new Bundle();
        // The auth response is put in as a Parcelable, so it crosses to the team setup screen as a
        // parcel.
        arguments.putParcelable("authResponseModel", authResponseModel);
        return new Directions(R.id.action_login_to_teamSetupRequest, arguments);
    }

    public static NavDirections actionLoginToSingleSignOnFlow() {
        return new ActionOnlyNavDirections(R.id.action_login_to_single_sign_on_flow);
    }

    /**
     * This holds the id and the Bundle it was given and returns that same Bundle, so a change made
     * to it after creation shows in getArguments.
     */
    private static final class Directions implements NavDirections {
        private final int actionId;
        private final Bundle arguments;

        Directions(int actionId, Bundle arguments) {
            this.actionId = actionId;
            this.arguments = arguments;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }
}
