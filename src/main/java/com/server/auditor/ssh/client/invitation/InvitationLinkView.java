/*
 * Declares what a presenter may tell the invitation-link screen. Section visibility and initial
 * setup persist as replayed latest-only state. Errors, link copying and the button reset fire
 * once, so they are not repeated when a view re-attaches.
 */
package com.server.auditor.ssh.client.invitation;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface InvitationLinkView extends MvpView {

    @AddToEndSingle
    void updateInvitationLinkSectionVisibility(boolean visible);

    @AddToEndSingle
    void initView();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void copyInvitationLink(String invitationLink);

    @OneExecution
    void showUnknownError();

    @OneExecution
    void showErrorSnackBar(String errorMsg);

    @OneExecution
    void showThrottlingError(int delaySec);

    @OneExecution
    void resetInvitationLinkButton();
}
