/*
 * Adds one run-once callback to BaseAuthView, carrying a single boolean.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface TrialSetupView extends BaseAuthView {
    @OneExecution
    void finishTrialSetup(boolean enabled);
}
