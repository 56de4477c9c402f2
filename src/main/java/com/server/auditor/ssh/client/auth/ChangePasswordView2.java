/*
 * Declares the screen callbacks of the change-password flow. Every method declared here is
 * one-execution, so Moxy's view state delivers each call once, keeps it queued while no view is
 * attached, and does not replay it after a reattach.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface ChangePasswordView2 extends FlowBaseView {

    @OneExecution
    void showEmptyTokenError();

    @OneExecution
    void showChangePasswordBlocked();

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
    void showBadRequestError();

    @OneExecution
    void showErrorSnackBar(String value);

    @OneExecution
    void showThrottlingError(int value);

    @OneExecution
    void updateConfirmButtonEnabling(boolean enabled);

    @OneExecution
    void showErrorMessage(String message);
}
