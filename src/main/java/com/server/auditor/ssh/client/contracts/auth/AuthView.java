/*
 * Declares the callbacks an auth presenter sends to its login screen: field errors, social and
 * single sign-on steps, password reset, progress and error display, and finishing. Each Moxy
 * annotation tells the view state how to queue that call. Only initSSO, and the inherited
 * initView, are kept for replay; every other call runs once.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AuthView extends BaseAuthView {
    @OneExecution
    void showEmailFieldError(String error);
    @OneExecution
    void tryToAuthenticateWithApple();
    @OneExecution
    void tryToAuthenticateWithGoogle();
    /**
     * AddToEndSingle keeps only the latest initSSO call, so it is applied again each time a view
     * attaches.
     */
    @AddToEndSingle
    void initSSO();
    @OneExecution
    void startGoogleSignOnProcess(Intent data);
    @OneExecution
    void makeGoogleClientSignedOut();
    @OneExecution
    void showResetPasswordLinkSuccessfullySent();
    @OneExecution
    void showResetPasswordDialog(String email);
    /**
     * blockTime is a boxed Integer, so a null can reach the view.
     */
    @OneExecution
    void showLoginBlockedDialog(Integer blockTime);
    @OneExecution
    void showNetworkError();
    @OneExecution
    void showProgressDialog();
    @OneExecution
    void showRequireTwoFactorVerificationScreen(String email, String token);
    @OneExecution
    void hideProgressDialog();
    @OneExecution
    void showUnexpectedError();
    @OneExecution
    void showErrorSnackBar(String errorMessage);
    @OneExecution
    void showThrottlingError(int throttlingTime);
    @OneExecution
    void finishWithSuccess();
    @OneExecution
    void showKeyGenerationError(String message);
    @OneExecution
    void updateInputFieldsEnabling(boolean enabled);
    @OneExecution
    void showInfoSnackBar(String infoMessage);
    @OneExecution
    void showTeamRequestSetupScreen(AuthResponseModel authResponse);
    @OneExecution
    void makeFirebaseAuthManagerSignedOut();
    @OneExecution
    void updateEmailField(String email);
    /**
     * requestCode and rememberMe travel with the e-mail and organization and are kept as given.
     */
    @OneExecution
    void showSingleSignOnSignInScreen(String email, String organization, int requestCode, boolean rememberMe);
    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String organization, int planId, int requestCode);
}
