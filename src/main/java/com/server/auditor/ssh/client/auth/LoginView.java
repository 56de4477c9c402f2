/*
 * Declares the commands a login presenter can send to its screen through Moxy. Every method here
 * except prepareViewForSSO is marked to run once, so a dialog, error or navigation step is not
 * shown again after the view is recreated; prepareViewForSSO alone is kept and replayed.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface LoginView extends BaseView {
    @OneExecution
    void makeLogout();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void showRequireTwoFactorVerificationScreen(String email, String password);

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void finishFlow();

    @OneExecution
    void showUserScheduledToDeleteDialog(String email);

    @OneExecution
    void finishFlowWithSuccess();

    @OneExecution
    void showLoginIsBlocked(Integer seconds);

    @OneExecution
    void showIncorrectPasswordError(boolean isIncorrect);

    @OneExecution
    void showPasswordFieldError(String errorMessage);

    @OneExecution
    void updateEmailField(String email);

    @AddToEndSingle
    void prepareViewForSSO();

    /** The flow's own success. */
    @Override
    default void finishWithSuccess() {
        // The inherited success hook is routed to finishFlowWithSuccess, so a view that implements
        // only the latter still finishes when either method is called.
        finishFlowWithSuccess();
    }
}
