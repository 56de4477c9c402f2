/*
 * Declares the two callbacks every auth screen shares: initView kept for replay, navigateUp run
 * once.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface BaseAuthView extends MvpView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();
}
