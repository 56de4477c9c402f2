/*
 * Adds two one-time calls to the navigable view: showing a code with a duration, and listing
 * two-factor providers.
 */
package com.server.auditor.ssh.client.auth;

import java.util.List;

import com.server.auditor.ssh.client.models.TwoFactorProvider;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SecureCodeView extends NavigableView {
    @OneExecution
    void showCodeWithTimer(String code, long duration);

    @OneExecution
    void showProviders(List<TwoFactorProvider> providers);
}
