/*
 * Adds a secondary error command, delivered once, to the navigable view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface SecondaryCodeView extends NavigableView {

    @OneExecution
    void showSecondaryError(String secondaryError);
}
