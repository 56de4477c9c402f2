/*
 * Wraps each MultipleGroupSharingProcessView call in a command, records it in Moxy's queue, and
 * then applies it to every attached view. Only showLoading uses AddToEndSingle, so the queue holds
 * at most one loading command, and nothing here removes it. The four outcome calls use
 * OneExecution: each is held until a view is attached and dropped after delivery. As a result, a
 * view attaching after an outcome gets the loading state replayed but not the outcome it already
 * received.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/** Queues calls for MultipleGroupSharingProcessView and replays them to views that attach later. */
public class MultipleGroupSharingProcessViewState extends MvpViewState<MultipleGroupSharingProcessView> implements MultipleGroupSharingProcessView {

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        // Replaces any loading command still queued, so at most one stays.
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MultipleGroupSharingProcessView view : views)
            view.showLoading();
        viewCommands.afterApply(command);
    }

    @Override
    public void showNotLoggedIn() {
        ShowNotLoggedInCommand command = new ShowNotLoggedInCommand();
        // Queued first, so if no view is attached the notice waits for the next attach instead of
        // being lost.
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MultipleGroupSharingProcessView view : views)
            view.showNotLoggedIn();
        viewCommands.afterApply(command);
    }

    @Override
    public void showPaidType(int seatsCount, long[] groupIds) {
        // The arguments are captured in the command, so a view that attaches late receives the
        // same seat count and group ids.
        ShowPaidTypeCommand command = new ShowPaidTypeCommand(seatsCount, groupIds);
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        // Each attached view receives the same groupIds array object.
        for (MultipleGroupSharingProcessView view : views)
            view.showPaidType(seatsCount, groupIds);
        viewCommands.afterApply(command);
    }

    @Override
    public void showSharingResult(long[] groupIds, TeamMemberItemList members) {
        // Groups and members travel in one command, so a view always gets them together in one
        // call.
        ShowSharingResultCommand command = new ShowSharingResultCommand(groupIds, members);
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MultipleGroupSharingProcessView view : views)
            view.showSharingResult(groupIds, members);
        viewCommands.afterApply(command);
    }

    @Override
    public void showTrialType(long[] groupIds) {
        ShowTrialTypeCommand command = new ShowTrialTypeCommand(groupIds);
        viewCommands.beforeApply(command);
        if (hasNotView())
            return;
        for (MultipleGroupSharingProcessView view : views)
            view.showTrialType(groupIds);
        viewCommands.afterApply(command);
    }

    public class ShowLoadingCommand extends ViewCommand<MultipleGroupSharingProcessView> {

        ShowLoadingCommand() {
            super("showLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MultipleGroupSharingProcessView mvpView) {
            mvpView.showLoading();
        }
    }

    public class ShowNotLoggedInCommand extends ViewCommand<MultipleGroupSharingProcessView> {

        ShowNotLoggedInCommand() {
            super("showNotLoggedIn", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MultipleGroupSharingProcessView mvpView) {
            mvpView.showNotLoggedIn();
        }
    }

    public class ShowPaidTypeCommand extends ViewCommand<MultipleGroupSharingProcessView> {
        public final int seatsCount;
        /**
         * The array is held by reference, not copied, so writing to it before delivery changes
         * what the view receives.
         */
        public final long[] groupIds;

        ShowPaidTypeCommand(int seatsCount, long[] groupIds) {
            // OneExecution: kept until delivered once, then removed by afterApply.
            super("showPaidType", OneExecutionStateStrategy.class);
            this.seatsCount = seatsCount;
            this.groupIds = groupIds;
        }

        @Override
        public void apply(MultipleGroupSharingProcessView mvpView) {
            mvpView.showPaidType(seatsCount, groupIds);
        }
    }

    public class ShowSharingResultCommand extends ViewCommand<MultipleGroupSharingProcessView> {
        public final long[] groupIds;
        /**
         * Passed through unchanged; the view receives the same TeamMemberItemList object.
         */
        public final TeamMemberItemList members;

        ShowSharingResultCommand(long[] groupIds, TeamMemberItemList members) {
            super("showSharingResult", OneExecutionStateStrategy.class);
            this.groupIds = groupIds;
            this.members = members;
        }

        @Override
        public void apply(MultipleGroupSharingProcessView mvpView) {
            mvpView.showSharingResult(groupIds, members);
        }
    }

    public class ShowTrialTypeCommand extends ViewCommand<MultipleGroupSharingProcessView> {
        public final long[] groupIds;

        ShowTrialTypeCommand(long[] groupIds) {
            // Like the other outcomes, this command is delivered once and never replayed.
            super("showTrialType", OneExecutionStateStrategy.class);
            this.groupIds = groupIds;
        }

        @Override
        public void apply(MultipleGroupSharingProcessView mvpView) {
            mvpView.showTrialType(groupIds);
        }
    }
}
