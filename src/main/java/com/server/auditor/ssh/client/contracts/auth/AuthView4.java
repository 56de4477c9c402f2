/*
 * Declares the screen a presenter drives while a password or passphrase is chosen. The presenter
 * can send a zxcvbn strength result, two suggestion texts and a warning, plus Hibp button and
 * progress visibility. It can also enable or disable input fields and the continue button, show a
 * progress dialog and errors, and navigate or finish the flow. Each method here is marked
 * @OneExecution.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.nulabinc.zxcvbn.Strength;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * Extending CommonView adds further calls, such as initView, navigateUp and showInfo, which
 * AuthViewState5 overrides alongside the ones declared here.
 */
public interface AuthView4 extends MvpView, CommonView {

    /**
     * The view receives the whole zxcvbn Strength object, not just a number.
     */
    @OneExecution
    void updatePasswordStrengthScore(Strength score);

    @OneExecution
    void openHowDoWeKnowLink();

    @OneExecution
    void updateFirstSuggestionVisibility(boolean visible);

    @OneExecution
    void updateHibpButtonVisibility(boolean visible);

    @OneExecution
    void updateHowDoWeKnowVisibility(boolean visible);

    @OneExecution
    void setSecondSuggestion(String suggestion);

    @OneExecution
    void finishFlowWithResult(int result);

    @OneExecution
    void showPassphraseError(String errorMessage);

    @OneExecution
    void updatePasswordWarningVisibility(boolean visible);

    @OneExecution
    void updateSecondSuggestionVisibility(boolean visible);

    @OneExecution
    void updateContinueButtonEnabling(boolean enable);

    @OneExecution
    void updateHibpCheckingProgressVisibility(boolean visible);

    @OneExecution
    void setFirstSuggestion(String suggestion);

    @OneExecution
    void showHibpCheckingSuggestion();

    @OneExecution
    void updateInputFieldsEnabling(boolean enable);

    @OneExecution
    void setPasswordWarning(String text);

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void navigateToSyncKeysAndIdentitiesScreen();

    @OneExecution
    void showErrorSnackBar(String message);
}
