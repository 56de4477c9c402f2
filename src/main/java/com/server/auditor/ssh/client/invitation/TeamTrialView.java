package com.server.auditor.ssh.client.invitation;

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * The annotations choose how Moxy replays calls. With AddToEndSingle, only the latest call per
 * method is kept and replayed to a re-attached view. A OneExecution call runs once and is never
 * replayed.
 */
public interface TeamTrialView extends MvpView {

    @AddToEndSingle
    void hideLoading();

    @AddToEndSingle
    void showHosts();

    @AddToEndSingle
    void hideHosts();

    @AddToEndSingle
    void showEmptyState();

    @OneExecution
    void setButtonEnabled(boolean isEnabled);

    @AddToEndSingle
    void showContent();

    @AddToEndSingle
    void initView();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void copyInvitationLink(String invitationLink);

    @OneExecution
    void closeScreen();

    @AddToEndSingle
    void showSuccess();

    @OneExecution
    void showErrorMessage(String errorMsg);

    @OneExecution
    void showThrottlingError(int delaySec);

    @AddToEndSingle
    void showTeamMembers(List<TeamMemberInvite> teamMembers);

    @OneExecution
    void hideKeyboard();

    @AddToEndSingle
    void showRetry();

    /**
     * Only the most recent progress value is replayed after the view is recreated.
     */
    @AddToEndSingle
    void setProgress(int progress);

    @AddToEndSingle
    void hideContent();

    @OneExecution
    void resetInvitationLink();

    @AddToEndSingle
    void showInviteDialog();


}
