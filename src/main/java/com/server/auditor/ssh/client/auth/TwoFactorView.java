/*
 * Declares the two-factor screen callbacks used with Moxy, extending NavigableView. All are
 * one-execution, delivered once and then dropped, except applySSOForView. That one is
 * add-to-end-single, so its latest call is kept and reapplied to any newly attached view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TwoFactorView extends NavigableView {

    @OneExecution
    void showIncorrectPasswordError();

    @OneExecution
    void showInstallAuthyScreen(String value);

    @OneExecution
    void showCopyTwoFactorCodeScreen(String token, String providerCode, String issuer, String email);

    @OneExecution
    void showCheckingError(String error);

    @OneExecution
    void showIncorrectPassphraseError();

    @OneExecution
    void showDisableTwoFactorScreen(String value);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showEmptyPasswordError();

    @OneExecution
    void showCheckingProgress();

    @OneExecution
    void hideCheckingProgress();

    @AddToEndSingle
    void applySSOForView();

    @OneExecution
    void showOutdatedAppError();

    @OneExecution
    void showEmptyPassphraseError();
}
