/*
 * Wraps each MembersView call in a command, records it in Moxy's command queue, and then applies
 * it to every attached view. beforeApply runs first, so a call made while no view is attached is
 * still stored and replayed on attach. afterApply runs only after views have received the call,
 * which lets a strategy drop a one-shot command. The four display calls use AddToEndSingle, which
 * keeps only the latest command of each kind. close uses OneExecution, so it is not replayed once
 * delivered.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/** Queues calls for MembersView and replays them to views that attach later. */
public class MembersViewState extends MvpViewState<MembersView> implements MembersView {

    @Override
    public void showGroups(List<SharedGroup> groups) {
        ShowGroupsCommand command = new ShowGroupsCommand(groups);
        // Queued before the view check. With no view attached, the command waits in the queue and
        // is applied on the next attach.
        viewCommands.beforeApply(command);
        // Returns before afterApply, so the strategy's after-delivery step runs only once real
        // views have the call.
        if (hasNotView())
            return;
        // Calls each view directly instead of through command.apply; both paths reach showGroups
        // with the same list.
        for (MembersView view : views)
            view.showGroups(groups);
        viewCommands.afterApply(command);
    }

    @Override
    public void showMembers(List<TeamMemberItem> members) {
        ShowMembersCommand command = new ShowMembersCommand(members);
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MembersView view : views)
            view.showMembers(members);
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmpty() {
        ShowEmptyCommand command = new ShowEmptyCommand();
        // showEmpty and showMembers are different kinds, so both can sit in the queue. Replay
        // applies them in the order of their latest calls, for example members and then empty.
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MembersView view : views)
            view.showEmpty();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MembersView view : views)
            view.hideProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        // With no view attached, close waits in the queue and is delivered on the next attach.
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MembersView view : views)
            view.close();
        viewCommands.afterApply(command);
    }

    public class ShowGroupsCommand extends ViewCommand<MembersView> {
        /**
         * Held by reference, so changes made to the list after the call show up when the command
         * is replayed.
         */
        public final List<SharedGroup> groups;

        ShowGroupsCommand(List<SharedGroup> groups) {
            // The tag and strategy class set here decide how the queue treats this command.
            // AddToEndSingle replaces any earlier showGroups still queued.
            super("showGroups", AddToEndSingleStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.showGroups(groups);
        }
    }

    public class ShowMembersCommand extends ViewCommand<MembersView> {
        public final List<TeamMemberItem> members;

        ShowMembersCommand(List<TeamMemberItem> members) {
            super("showMembers", AddToEndSingleStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.showMembers(members);
        }
    }

    public class ShowEmptyCommand extends ViewCommand<MembersView> {

        ShowEmptyCommand() {
            super("showEmpty", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.showEmpty();
        }
    }

    public class HideProgressCommand extends ViewCommand<MembersView> {

        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class CloseCommand extends ViewCommand<MembersView> {

        CloseCommand() {
            // OneExecution: afterApply removes the command once delivered, so a view attaching
            // later is not closed again.
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.close();
        }
    }
}
