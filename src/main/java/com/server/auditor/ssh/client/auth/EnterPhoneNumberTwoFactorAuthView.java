/*
 * Moxy view contract of this screen. Each method declared here is @OneExecution, so the call
 * reaches the attached view once and is never replayed to a recreated view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.OneExecution;

/** The screen that registers a phone number with Authy. */
public interface EnterPhoneNumberTwoFactorAuthView extends NavigableView {
    @OneExecution
    void showCheckingProgress();

    @OneExecution
    void hideCheckingProgress();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showEnterTokenScreen();

    @OneExecution
    void showPhoneRegistrationError(String message);
}
