/*
 * Declares the calls a presenter uses to drive two lists, team members and shared groups, each
 * with its own progress, error, hide and update calls. Through Moxy strategy annotations, most
 * calls are kept so they can be replayed to a view that attaches later. The two network-error
 * calls are delivered once instead.
 */
package com.server.auditor.ssh.client.auth;

import java.util.List;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMember;
import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface GroupsAndMembersView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void showMembersError();

    @AddToEndSingle
    void updateMembersList(List<TeamMember> members);

    @AddToEndSingle
    void updateGroupsList(List<SharedGroup> groups);

    @AddToEndSingle
    void showMembersProgress();

    @AddToEndSingle
    void showGroupProgress();

    @AddToEndSingle
    void hideGroupProgress();

    @AddToEndSingle
    void hideMembersProgress();

    @AddToEndSingle
    void showGroupError();

    @AddToEndSingle
    void hideMembersList();

    @AddToEndSingle
    void hideGroupsList();

    @AddToEndSingle
    void hideMembersSubtitle();

    @AddToEndSingle
    void hideGroupsSubtitle();

    /**
     * Delivered once and then dropped, so a recreated view does not show the same network error
     * again; showMembersError and showGroupError above are replayed instead.
     */
    @OneExecution
    void showNetworkErrorDuringTeamMembersFetching();

    @OneExecution
    void showNetworkErrorDuringGroupsFetching();
}
