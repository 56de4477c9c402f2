/*
 * Declares the nine calls an invitations screen view receives. Eight are AddToEndSingle, so the
 * latest call of each kind is kept and replayed to a recreated view. navigateDone alone is
 * OneExecution and is delivered once.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface InvitationsView extends MvpView {
    @AddToEndSingle
    void initSharedGroupsListView(List<SharedGroup> sharedGroups);

    @AddToEndSingle
    void disableInviteButton();

    @AddToEndSingle
    void clearInviteEmailText();

    @AddToEndSingle
    void showTeamSeats(int teamSeats, int usedSeats);

    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void enableInviteButton();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void initDefaultRole(int role);

    @AddToEndSingle
    void updateInvitationsList(List<TeamMemberInvite> invitations);
}
