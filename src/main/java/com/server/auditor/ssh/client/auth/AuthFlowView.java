/*
 * Declares the commands a caller can send to an auth-flow screen. Every method is marked
 * @OneExecution, so a Moxy view state delivers each call once and then drops it instead of
 * replaying it to a recreated view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface AuthFlowView extends NavigableView {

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
