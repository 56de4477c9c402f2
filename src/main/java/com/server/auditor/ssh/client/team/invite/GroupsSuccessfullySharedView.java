/*
 * Declares four view calls for a Moxy screen. initView is AddToEndSingle, so its flag and group
 * list are kept and replayed to a view that attaches later. The three navigation calls are
 * OneExecution and reach a view once.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface GroupsSuccessfullySharedView extends MvpView {
    @AddToEndSingle
    void initView(boolean fromSharingFlow, List<SharedGroup> sharedGroups);

    @OneExecution
    void navigateToInviteMembersScreen(long[] groupIds);

    @OneExecution
    void navigateUp();

    @OneExecution
    void finishFlow();
}
