/*
 * Declares what a caller can ask of the change-password screen, on top of the base flow commands
 * initView, navigateUp and finishWithSuccess. Every method here is one-shot except
 * prepareViewForSSO, which is kept in the view state and reapplied each time a view attaches.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ChangePasswordView extends FlowBaseView {

    @OneExecution
    void showIncorrectOldPassphraseError();

    @OneExecution
    void clearSensitiveData();

    @OneExecution
    void showChangePasswordBlocked();

    @OneExecution
    void showIncorrectOldPasswordError();

    @OneExecution
    void showTwoFactorVerifyCodeScreen(String oldPassword, String newPassword);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showChangePasswordError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showErrorSnackBar(String errorMessage);

    @OneExecution
    void showThrottlingError(int seconds);

    @OneExecution
    void showChangePassphraseError();

    @AddToEndSingle
    void prepareViewForSSO();
}
