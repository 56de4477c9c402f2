/*
 * Provides the single argument-free navigation action from the single sign-on sign-up screen to
 * the trial setup request screen.
 */
package com.server.auditor.ssh.client.fragments.sso;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public class SingleSignOnSignUpDirections {
    public static NavDirections actionSingleSignOnSignUpToTrialSetupRequest() {
        return new ActionOnlyNavDirections(R.id.action_singleSignOnSignUp_to_trialSetupRequest);
    }
}
