/*
 * Joins MvpView and CommonView and adds two run-once actions, of which navigateToSignUpScreen
 * carries two strings and two ints.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface PassphraseView extends MvpView, CommonView {

    @OneExecution
    void navigateToSignUpScreen(String firstText, String secondText, int firstNumber, int secondNumber);

    @OneExecution
    void openPassphraseExplanationLink();
}
