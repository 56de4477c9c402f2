/*
 * Declares the account screen's view commands: field errors and loading or content switches run
 * once, while account details and name input are kept and replayed to a reattached view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AccountView extends NavigableView {

    @OneExecution
    void showEmailError(String emailError);

    @AddToEndSingle
    void showAccountDetails(String name, String email, String deviceId);

    @OneExecution
    void showUsernameError(String usernameError);

    @AddToEndSingle
    void showNameInput(String nameText);

    @OneExecution
    void showLoadingScreen();

    @OneExecution
    void showContent();
}
