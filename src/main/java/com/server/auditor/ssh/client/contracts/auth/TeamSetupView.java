/*
 * Adds four run-once actions to BaseAuthView; only finishTeamSetup carries data, an
 * AuthResponseModel passed through to the view.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamSetupView extends BaseAuthView {
    @OneExecution
    void showProgressDialog();

    @OneExecution
    void finishFlow();

    @OneExecution
    void showDeleteDataDialog();

    @OneExecution
    void finishTeamSetup(AuthResponseModel model);
}
