package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;
import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/** The groups just shared and the team members who now have access to them. */
public interface MembersView extends MvpView {
    @AddToEndSingle
    void showGroups(List<SharedGroup> groups);

    @AddToEndSingle
    void showMembers(List<TeamMemberItem> members);

    @AddToEndSingle
    void showEmpty();

    @AddToEndSingle
    void hideProgress();

    @OneExecution
    void close();
}
