/*
 * Declares the seventeen calls a team invite view receives. Thirteen are AddToEndSingle and are
 * replayed to a recreated view, keeping only the newest call of each kind. Four are OneExecution
 * and reach a view once: navigateDone, showCouldNotFetchTeamInfo, and the show and hide calls for
 * the fetching progress. If the view is detached when both progress calls are issued, replay runs
 * them in the order called.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamInviteView extends MvpView {
    @AddToEndSingle
    void initRolePicker();

    @AddToEndSingle
    void initDefaultSharedGroupView(List<SharedGroup> sharedGroups);

    @AddToEndSingle
    void initInviteEmailText();

    @AddToEndSingle
    void disableInviteButton();

    @AddToEndSingle
    void showExistedMembersList(List<TeamMemberItem> members);

    @AddToEndSingle
    void clearInviteEmailText();

    @AddToEndSingle
    void showTeamSeats(int teamSeats, int usedSeats);

    @OneExecution
    void hideFetchingTeamInfoProgress();

    @AddToEndSingle
    void showInvitationViews();

    @AddToEndSingle
    void initDoneButton();

    @OneExecution
    void showFetchingTeamInfoProgress();

    @AddToEndSingle
    void enableInviteButton();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void initDefaultRole(int role);

    @AddToEndSingle
    void updateInvitationsList(List<TeamMemberInvite> invitations);

    @AddToEndSingle
    void initInviteButton();

    @OneExecution
    void showCouldNotFetchTeamInfo();
}
