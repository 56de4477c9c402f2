/*
 * Lists the callbacks a sign-up presenter sends to its screen: e-mail and password feedback, Hibp
 * checks, social and single sign-on, captcha, progress and errors. It extends BaseAuthView but not
 * AuthView, so the methods with matching names here are separate declarations. The Moxy annotation
 * on each picks how a view state queues it. Only initSso and the inherited initView are kept for
 * replay.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SignUpView extends BaseAuthView {
    @OneExecution
    void showEmailFieldError(String error);
    @OneExecution
    void setSecondSuggestion(String suggestion);
    @OneExecution
    void setPasswordWarning(String warning);
    @OneExecution
    void showSyncKeysAndIdentitiesScreen();
    /**
     * Takes the e-mail together with the feature type, both passed on to the login screen.
     */
    @OneExecution
    void showLoginScreen(String email, int featureType);
    /**
     * Takes the activity result code rather than text, unlike the field errors.
     */
    @OneExecution
    void finishWithResult(int resultCode);
    @OneExecution
    void setFirstSuggestion(String suggestion);
    @OneExecution
    void updateFirstSuggestionVisibility(boolean enabled);
    @OneExecution
    void updatePasswordWarningVisibility(boolean show);
    @OneExecution
    void openHowDoWeKnowLink();
    @OneExecution
    void updateHowDoWeKnowVisibility(boolean enabled);
    @OneExecution
    void updateHibpButtonVisibility(boolean enabled);
    @OneExecution
    void setSignUpEnabled(boolean enabled);
    @OneExecution
    void updateSecondSuggestionVisibility(boolean enabled);
    @OneExecution
    void updateHibpCheckingProgressVisibility(boolean isVisible);
    @OneExecution
    void tryToAuthenticateWithApple();
    @OneExecution
    void tryToAuthenticateWithGoogle();
    /**
     * Spelled initSso here, so it does not match AuthView's initSSO.
     */
    @AddToEndSingle
    void initSso();
    @OneExecution
    void startGoogleSignOnProcess(Intent data);
    @OneExecution
    void makeGoogleClientSignedOut();
    @OneExecution
    void showNetworkError();
    @OneExecution
    void showProgressDialog();
    @OneExecution
    void hideProgressDialog();
    @OneExecution
    void showUnexpectedError();
    @OneExecution
    void showErrorSnackBar(String errorMessage);
    @OneExecution
    void showThrottlingError(int throttlingTime);
    @OneExecution
    void openPasswordRequirementLink();
    /**
     * The boxed Integer is named messageResId here, while AuthView's method of the same name calls
     * it blockTime.
     */
    @OneExecution
    void showLoginBlockedDialog(Integer messageResId);
    @OneExecution
    void showReCaptcha();
    @OneExecution
    void showHibpCheckingSuggestion();
    @OneExecution
    void showHibpCheckingError();
    @OneExecution
    void showExistingAccountDialog();
    @OneExecution
    void updateInputFieldsEnabled(boolean enabled);
    @OneExecution
    void showInfoSnackBar(String infoMessage);
    @OneExecution
    void makeFirebaseAuthManagerSignedOut();
    @OneExecution
    void updateEmailField(String email);
    /**
     * Passes the zxcvbn Strength result itself to the view.
     */
    @OneExecution
    void showPasswordStrength(Strength passwordStrength);
    /**
     * Unlike AuthView's version, the second and third arguments are a Firebase token and an auth
     * type, not an organization and a request code.
     */
    @OneExecution
    void showSingleSignOnSignInScreen(String email, String firebaseToken, int authType, boolean rememberMe);
    /**
     * Takes a feature type as the last argument where AuthView's version takes a request code.
     */
    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String firebaseToken, int authType, int featureType);
    @OneExecution
    void showCaptchaError();
}
