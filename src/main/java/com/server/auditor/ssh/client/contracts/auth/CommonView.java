/*
 * Declares three view callbacks: initView and showInfo keep only their latest call for replay,
 * while navigateUp runs once.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface CommonView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @AddToEndSingle
    void showInfo();
}
