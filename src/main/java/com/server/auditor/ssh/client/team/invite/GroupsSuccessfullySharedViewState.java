/*
 * Implements GroupsSuccessfullySharedView as a Moxy view state that sits between the caller and
 * any attached views. Each call wraps its arguments in a command object and lets the inherited
 * viewCommands queue record it according to that command's strategy. It then forwards the call to
 * every attached view and tells the queue the call was applied. Commands queued while no view is
 * attached are replayed to a view when it attaches. Because of this, initView survives view
 * recreation while each navigation call reaches a view once.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class GroupsSuccessfullySharedViewState extends MvpViewState<GroupsSuccessfullySharedView> implements GroupsSuccessfullySharedView {

    @Override
    public void initView(boolean fromSharingFlow, List<SharedGroup> sharedGroups) {
        GroupsSuccessfullySharedViewState.InitViewCommand initViewCommand = new GroupsSuccessfullySharedViewState.InitViewCommand(fromSharingFlow, sharedGroups);
        // Recording happens before the no-view check, so a call made while every view is detached
        // still sits in the queue and reaches the next view that attaches. With AddToEndSingle, an
        // earlier initView entry is dropped, so only the latest flag and list are replayed.
        viewCommands.beforeApply(initViewCommand);
        if (hasNotView())
            return;
        for (GroupsSuccessfullySharedView view : views)
            view.initView(fromSharingFlow, sharedGroups);
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateToInviteMembersScreen(long[] groupIds) {
        GroupsSuccessfullySharedViewState.NavigateToInviteMembersScreenCommand navigateToInviteMembersScreenCommand = new GroupsSuccessfullySharedViewState.NavigateToInviteMembersScreenCommand(groupIds);
        viewCommands.beforeApply(navigateToInviteMembersScreenCommand);
        if (hasNotView())
            return;
        for (GroupsSuccessfullySharedView view : views)
            view.navigateToInviteMembersScreen(groupIds);
        // For this OneExecution command, afterApply removes it from the queue, so groupIds are
        // sent once. If hasNotView returned early, the command stays queued and is delivered on
        // the next attach instead.
        viewCommands.afterApply(navigateToInviteMembersScreenCommand);
    }

    @Override
    public void navigateUp() {
        GroupsSuccessfullySharedViewState.NavigateUpCommand navigateUpCommand = new GroupsSuccessfullySharedViewState.NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);
        if (hasNotView())
            return;
        for (GroupsSuccessfullySharedView view : views)
            view.navigateUp();
        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void finishFlow() {
        GroupsSuccessfullySharedViewState.FinishFlowCommand finishFlowCommand = new GroupsSuccessfullySharedViewState.FinishFlowCommand();
        viewCommands.beforeApply(finishFlowCommand);
        if (hasNotView())
            return;
        for (GroupsSuccessfullySharedView view : views)
            view.finishFlow();
        viewCommands.afterApply(finishFlowCommand);
    }

    public class InitViewCommand extends ViewCommand<GroupsSuccessfullySharedView> {
        public final boolean fromSharingFlow;
        /**
         * Held by reference, not copied, so a replay passes the same list object that was supplied
         * to initView.
         */
        public final List<SharedGroup> sharedGroups;

        InitViewCommand(boolean fromSharingFlow, List<SharedGroup> sharedGroups) {
            super("initView", AddToEndSingleStrategy.class);
            this.fromSharingFlow = fromSharingFlow;
            this.sharedGroups = sharedGroups;
        }

        @Override
        public void apply(GroupsSuccessfullySharedView mvpView) {
            mvpView.initView(fromSharingFlow, sharedGroups);
        }
    }

    public class NavigateToInviteMembersScreenCommand extends ViewCommand<GroupsSuccessfullySharedView> {
        /**
         * Stored as given with no null or length check; a null array is passed through to the view
         * unchanged.
         */
        public final long[] groupIds;

        NavigateToInviteMembersScreenCommand(long[] groupIds) {
            super("navigateToInviteMembersScreen", OneExecutionStateStrategy.class);
            this.groupIds = groupIds;
        }

        @Override
        public void apply(GroupsSuccessfullySharedView mvpView) {
            mvpView.navigateToInviteMembersScreen(groupIds);
        }
    }

    public class NavigateUpCommand extends ViewCommand<GroupsSuccessfullySharedView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(GroupsSuccessfullySharedView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class FinishFlowCommand extends ViewCommand<GroupsSuccessfullySharedView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(GroupsSuccessfullySharedView mvpView) {
            mvpView.finishFlow();
        }
    }

}
