/*
 * Declares the code-entry view commands: phone and initial state are kept as the latest of their
 * kind for replay, while errors, credentials, messages and progress dialog toggles are delivered
 * once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface CodeView extends BaseView {

    @OneExecution
    void showCodeError(String codeError);

    @AddToEndSingle
    void showPhone(String phone);

    @OneExecution
    void showCredentials(String sudoCredentials, String message);

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showMessage(String message);

    @AddToEndSingle
    void showInitialState();

}
