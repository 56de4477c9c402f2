package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/** The screen that asks to install the Authy app before a phone is registered. */
public interface InstallAuthyView extends MvpView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateNext(String token);

    @OneExecution
    void openInstructions();

    @OneExecution
    void navigateBack();
}
