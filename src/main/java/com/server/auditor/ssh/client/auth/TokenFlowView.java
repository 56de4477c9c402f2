/*
 * Declares the same eleven one-shot methods, with the same signatures, as the auth-flow view.
 * Through @OneExecution, each call reaches a view once and is not replayed after the view is
 * recreated.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface TokenFlowView extends NavigableView {

    @OneExecution
    void restartFlow();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showExpiredTokenError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showThrottlingError(int seconds);

    @OneExecution
    void updateConfirmButtonEnabling(boolean isEnabled);

    @OneExecution
    void finishFlowWithSuccess();

    @OneExecution
    void showSomethingWentWrongError();

    @OneExecution
    void showAuthyTokenError(String errorMessage);
}
