/*
 * Declares the commands shared by the auth views; only initView is kept for replay, while
 * navigating up and finishing run once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface BaseView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void finishWithSuccess();

}
