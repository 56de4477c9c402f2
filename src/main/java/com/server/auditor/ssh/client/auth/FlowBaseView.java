/*
 * Base screen contract: initView is kept and replayed on every attach, while navigateUp and
 * finishWithSuccess are delivered only once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface FlowBaseView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void finishWithSuccess();
}
