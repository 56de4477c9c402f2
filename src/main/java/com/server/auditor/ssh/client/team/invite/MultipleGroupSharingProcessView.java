package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/** The sharing step: a spinner while groups are shared, then the screen that follows for the team, or the end of the flow. */
public interface MultipleGroupSharingProcessView extends MvpView {
    @AddToEndSingle
    void showLoading();

    @OneExecution
    void showNotLoggedIn();

    @OneExecution
    void showPaidType(int seatsCount, long[] groupIds);

    @OneExecution
    void showSharingResult(long[] groupIds, TeamMemberItemList members);

    @OneExecution
    void showTrialType(long[] groupIds);
}
