/*
 * Declares what the share result screen can be told: title, check image and setup are kept for
 * replay, while finishing navigation runs once.
 */
package com.server.auditor.ssh.client.snippetsharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ShareResultView extends MvpView {
    @AddToEndSingle
    void updateTitleSuccess();

    @AddToEndSingle
    void showCheckImage();

    @AddToEndSingle
    void initViews();

    @OneExecution
    void navigateDone();
}
