/*
 * Implements InvitationsView as a Moxy view state holding a queue of commands, with one inner
 * class per view method. Every forwarding method follows the same order: build the command, record
 * it in the inherited viewCommands queue through beforeApply, and return early if no view is
 * attached. Otherwise it calls the method on each attached view, then calls afterApply. When a
 * view attaches later the queue is replayed to it, so AddToEndSingle commands rebuild the screen
 * and a still-pending navigateDone fires once.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class InvitationsViewState extends MvpViewState<InvitationsView> implements InvitationsView {

    @Override
    public void initSharedGroupsListView(List<SharedGroup> sharedGroups) {
        InvitationsViewState.InitSharedGroupsListViewCommand initSharedGroupsListViewCommand = new InvitationsViewState.InitSharedGroupsListViewCommand(sharedGroups);
        // beforeApply runs first so the command is kept even with no view attached. AddToEndSingle
        // drops any earlier command of this class and appends this one, so the queue holds only
        // the latest group list.
        viewCommands.beforeApply(initSharedGroupsListViewCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.initSharedGroupsListView(sharedGroups);
        // Skipped when no view was present. For AddToEndSingle commands this call leaves the queue
        // as it is, so the command stays for replay.
        viewCommands.afterApply(initSharedGroupsListViewCommand);
    }

    @Override
    public void disableInviteButton() {
        InvitationsViewState.DisableInviteButtonCommand disableInviteButtonCommand = new InvitationsViewState.DisableInviteButtonCommand();
        // Disable and enable are separate command classes, so both can sit in the queue at once.
        // Each new call moves its class to the end, so replay applies the more recent of the two
        // last. For example, disable, enable, disable replays as enable then disable.
        viewCommands.beforeApply(disableInviteButtonCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.disableInviteButton();
        viewCommands.afterApply(disableInviteButtonCommand);
    }

    @Override
    public void clearInviteEmailText() {
        InvitationsViewState.ClearInviteEmailTextCommand clearInviteEmailTextCommand = new InvitationsViewState.ClearInviteEmailTextCommand();
        // Kept rather than run once, so a view that attaches later has the email field cleared
        // again during replay.
        viewCommands.beforeApply(clearInviteEmailTextCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.clearInviteEmailText();
        viewCommands.afterApply(clearInviteEmailTextCommand);
    }

    @Override
    public void showTeamSeats(int teamSeats, int usedSeats) {
        InvitationsViewState.ShowTeamSeatsCommand showTeamSeatsCommand = new InvitationsViewState.ShowTeamSeatsCommand(teamSeats, usedSeats);
        // Example: showTeamSeats(10, 3) then showTeamSeats(10, 4) leaves only the second command
        // queued, so a re-attached view receives 10 and 4. The values are passed on without any
        // range check.
        viewCommands.beforeApply(showTeamSeatsCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.showTeamSeats(teamSeats, usedSeats);
        viewCommands.afterApply(showTeamSeatsCommand);
    }

    @Override
    public void initView() {
        InvitationsViewState.InitViewCommand initViewCommand = new InvitationsViewState.InitViewCommand();
        viewCommands.beforeApply(initViewCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.initView();
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void enableInviteButton() {
        InvitationsViewState.EnableInviteButtonCommand enableInviteButtonCommand = new InvitationsViewState.EnableInviteButtonCommand();
        viewCommands.beforeApply(enableInviteButtonCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.enableInviteButton();
        viewCommands.afterApply(enableInviteButtonCommand);
    }

    @Override
    public void navigateDone() {
        InvitationsViewState.NavigateDoneCommand navigateToDoneCommand = new InvitationsViewState.NavigateDoneCommand();
        // navigateDone is OneExecution: afterApply removes it once it has reached the attached
        // views. If none was attached, it waits in the queue and fires on the next attach.
        viewCommands.beforeApply(navigateToDoneCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.navigateDone();
        viewCommands.afterApply(navigateToDoneCommand);
    }

    @Override
    public void initDefaultRole(int role) {
        // The int role is stored and forwarded unchanged, with no range check here.
        InvitationsViewState.InitDefaultRoleCommand initDefaultRoleCommand = new InvitationsViewState.InitDefaultRoleCommand(role);
        viewCommands.beforeApply(initDefaultRoleCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.initDefaultRole(role);
        viewCommands.afterApply(initDefaultRoleCommand);
    }

    @Override
    public void updateInvitationsList(List<TeamMemberInvite> invitations) {
        InvitationsViewState.UpdateInvitationsListCommand updateInvitationsListCommand = new InvitationsViewState.UpdateInvitationsListCommand(invitations);
        // The list is passed by reference into both the command and each view, so changes made to
        // it afterwards show up when the command is replayed.
        viewCommands.beforeApply(updateInvitationsListCommand);
        if (hasNotView())
            return;
        for (InvitationsView view : views)
            view.updateInvitationsList(invitations);
        viewCommands.afterApply(updateInvitationsListCommand);
    }

    /**
     * Each inner command passes its method name as tag and its strategy class in the super call.
     * apply repeats the original call on one view during replay.
     */
    public class InitSharedGroupsListViewCommand extends ViewCommand<InvitationsView> {
        public final List<SharedGroup> sharedGroups;

        InitSharedGroupsListViewCommand(List<SharedGroup> sharedGroups) {
            super("initSharedGroupsListView", AddToEndSingleStrategy.class);
            this.sharedGroups = sharedGroups;
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.initSharedGroupsListView(sharedGroups);
        }
    }

    public class DisableInviteButtonCommand extends ViewCommand<InvitationsView> {
        DisableInviteButtonCommand() {
            super("disableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.disableInviteButton();
        }
    }

    public class ClearInviteEmailTextCommand extends ViewCommand<InvitationsView> {
        ClearInviteEmailTextCommand() {
            super("clearInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.clearInviteEmailText();
        }
    }

    public class ShowTeamSeatsCommand extends ViewCommand<InvitationsView> {
        public final int teamSeats;
        /**
         * Both counts are final, so the replayed values are exactly those passed in the call that
         * created this command.
         */
        public final int usedSeats;

        ShowTeamSeatsCommand(int teamSeats, int usedSeats) {
            super("showTeamSeats", AddToEndSingleStrategy.class);
            this.teamSeats = teamSeats;
            this.usedSeats = usedSeats;
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.showTeamSeats(teamSeats, usedSeats);
        }
    }

    public class InitViewCommand extends ViewCommand<InvitationsView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.initView();
        }
    }

    public class EnableInviteButtonCommand extends ViewCommand<InvitationsView> {
        EnableInviteButtonCommand() {
            super("enableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.enableInviteButton();
        }
    }

    /**
     * The only command here built with OneExecutionStateStrategy.
     */
    public class NavigateDoneCommand extends ViewCommand<InvitationsView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.navigateDone();
        }
    }

    public class InitDefaultRoleCommand extends ViewCommand<InvitationsView> {
        public final int role;

        InitDefaultRoleCommand(int role) {
            super("initDefaultRole", AddToEndSingleStrategy.class);
            this.role = role;
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.initDefaultRole(role);
        }
    }

    public class UpdateInvitationsListCommand extends ViewCommand<InvitationsView> {
        public final List<TeamMemberInvite> invitations;

        UpdateInvitationsListCommand(List<TeamMemberInvite> invitations) {
            super("updateInvitationsList", AddToEndSingleStrategy.class);
            this.invitations = invitations;
        }

        @Override
        public void apply(InvitationsView mvpView) {
            mvpView.updateInvitationsList(invitations);
        }
    }

}
