/*
 * Declares the commands a presenter sends to the team trial invitation screen through Moxy.
 * AddToEndSingle state covers the 2FA switch, its error section and spinner, the member list, the
 * invite field and the default role, and each replays only its latest call. OneExecution commands
 * cover errors, link copying, closing, the button reset and enabling the invite button.
 */
package com.server.auditor.ssh.client.invitation;

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialView extends MvpView {

    @AddToEndSingle
    void set2faSwitcherAsChecked();

    @AddToEndSingle
    void enable2faSwitcher();

    @AddToEndSingle
    void disable2faSwitcher();

    @AddToEndSingle
    void hide2faErrorSection();

    /**
     * Uses OneExecution, so a re-attached view does not get its last invite-button state back from
     * this command.
     */
    @OneExecution
    void updateInviteButtonState(boolean isEnabled);

    @AddToEndSingle
    void clearInviteField();

    @AddToEndSingle
    void initView();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void copyInvitationLink(String invitationLink);

    @OneExecution
    void closeScreen();

    @AddToEndSingle
    void stop2faWheelSpinning();

    @OneExecution
    void showErrorSnackBar(String errorMsg);

    @OneExecution
    void showThrottlingError(int delaySec);

    @AddToEndSingle
    void updateInvitingMembersList(List<TeamMemberInvite> teamMembers);

    @OneExecution
    void showTeamInvitationLinkUnknownError();

    @AddToEndSingle
    void show2faErrorSection();

    @AddToEndSingle
    void initDefaultRole(int progress);

    /**
     * Checked and unchecked use separate tags, so both can stay queued. Each keeps only its latest
     * call, and they replay in call order, which means the later call decides the switch's final
     * state.
     */
    @AddToEndSingle
    void set2faSwitcherAsUnchecked();

    @OneExecution
    void resetInvitationLinkButton();

    @AddToEndSingle
    void start2faWheelSpinning();


}
