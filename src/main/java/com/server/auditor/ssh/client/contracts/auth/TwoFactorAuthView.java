/*
 * Adds ten callbacks to BaseAuthView, all run-once: error notices, progress dialog show and hide,
 * confirm button toggling, and a finishing call carrying a Login2faAuthResponseModel.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface TwoFactorAuthView extends BaseAuthView {
    @OneExecution
    void showSignInIsBlockedDialog(Integer messageResId);

    @OneExecution
    void showErrorMessage(String message);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showEmptyTwoFactorCodeError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    /**
     * This is run-once rather than latest-value, so queued toggles replay in call order.
     */
    @OneExecution
    void updateConfirmButtonEnabling(boolean enabled);

    @OneExecution
    void finishLoginRequireTwoFactorCodeFlow(Login2faAuthResponseModel model);

    @OneExecution
    void showOtpTokenError();
}
