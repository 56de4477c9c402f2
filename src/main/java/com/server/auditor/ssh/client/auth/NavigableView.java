/*
 * Base Moxy view with a replayed initialization call and a one-time upward navigation call.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface NavigableView extends MvpView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();
}
