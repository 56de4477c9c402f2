/*
 * Moxy view for a code step; showSuccess is kept and replayed on reattach, while the other
 * commands run once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TwoFactorView2 extends MvpView {

    @OneExecution
    void showCodeInput();

    @OneExecution
    void hideCodeInput();

    @AddToEndSingle
    void showSuccess();

    @OneExecution
    void resendCode();
}
