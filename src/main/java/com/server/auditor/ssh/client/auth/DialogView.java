/*
 * Adds progress dialog toggles, confirm button enabling and error messages to the base view
 * commands, each delivered once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface DialogView extends BaseView {

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void updateConfirmButtonEnabling(boolean isEnabled);

    @OneExecution
    void showErrorMessage(String error);
}
