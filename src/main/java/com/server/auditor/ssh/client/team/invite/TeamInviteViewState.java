/*
 * Implements TeamInviteView as a Moxy view state with one inner command class per view method,
 * sharing the inherited viewCommands queue and views set. Each forwarding method builds its
 * command, records it via beforeApply and returns if no view is attached. Otherwise it invokes the
 * same method on every attached view and finishes with afterApply. Views that attach later receive
 * the queued commands in order. That rebuilds the screen from AddToEndSingle entries and delivers
 * any pending OneExecution progress, error or navigation command.
 */
package com.server.auditor.ssh.client.team.invite;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamInviteViewState extends MvpViewState<TeamInviteView> implements TeamInviteView {

    @Override
    public void initRolePicker() {
        TeamInviteViewState.InitRolePickerCommand initRolePickerCommand = new TeamInviteViewState.InitRolePickerCommand();
        // The command is queued before the view check, so it can be issued while the screen is
        // detached. AddToEndSingle replaces any earlier role picker command, so at most one is
        // replayed.
        viewCommands.beforeApply(initRolePickerCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.initRolePicker();
        // Runs only after delivery to the attached views. AddToEndSingle leaves the queue
        // unchanged here, which keeps this setup call for later attaches.
        viewCommands.afterApply(initRolePickerCommand);
    }

    @Override
    public void initDefaultSharedGroupView(List<SharedGroup> sharedGroups) {
        TeamInviteViewState.InitDefaultSharedGroupViewCommand initDefaultSharedGroupViewCommand = new TeamInviteViewState.InitDefaultSharedGroupViewCommand(sharedGroups);
        // The queued command holds the same list object, so a replay shows whatever the list
        // contains at replay time, not a snapshot.
        viewCommands.beforeApply(initDefaultSharedGroupViewCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.initDefaultSharedGroupView(sharedGroups);
        viewCommands.afterApply(initDefaultSharedGroupViewCommand);
    }

    @Override
    public void initInviteEmailText() {
        TeamInviteViewState.InitInviteEmailTextCommand initInviteEmailTextCommand = new TeamInviteViewState.InitInviteEmailTextCommand();
        // Replayed on every re-attach, so the email field setup runs again on each recreated view.
        viewCommands.beforeApply(initInviteEmailTextCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.initInviteEmailText();
        viewCommands.afterApply(initInviteEmailTextCommand);
    }

    @Override
    public void disableInviteButton() {
        TeamInviteViewState.DisableInviteButtonCommand disableInviteButtonCommand = new TeamInviteViewState.DisableInviteButtonCommand();
        // Disable and enable are tracked as separate command classes. The one issued more recently
        // sits later in the queue and wins on replay; for example, enable then disable leaves the
        // button disabled.
        viewCommands.beforeApply(disableInviteButtonCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.disableInviteButton();
        viewCommands.afterApply(disableInviteButtonCommand);
    }

    @Override
    public void showExistedMembersList(List<TeamMemberItem> members) {
        TeamInviteViewState.ShowExistedMembersListCommand showExistedMembersListCommand = new TeamInviteViewState.ShowExistedMembersListCommand(members);
        // Each new members list replaces the queued one; an empty list is stored and replayed like
        // any other.
        viewCommands.beforeApply(showExistedMembersListCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.showExistedMembersList(members);
        viewCommands.afterApply(showExistedMembersListCommand);
    }

    @Override
    public void clearInviteEmailText() {
        TeamInviteViewState.ClearInviteEmailTextCommand clearInviteEmailTextCommand = new TeamInviteViewState.ClearInviteEmailTextCommand();
        // Because this is AddToEndSingle, clearing the email text is repeated on every view that
        // attaches afterward.
        viewCommands.beforeApply(clearInviteEmailTextCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.clearInviteEmailText();
        viewCommands.afterApply(clearInviteEmailTextCommand);
    }

    @Override
    public void showTeamSeats(int teamSeats, int usedSeats) {
        // Example: with 5 team seats and 5 used, the command stores 5 and 5, and a later call with
        // 5 and 4 replaces it. Nothing here ties usedSeats to teamSeats.
        TeamInviteViewState.ShowTeamSeatsCommand showTeamSeatsCommand = new TeamInviteViewState.ShowTeamSeatsCommand(teamSeats, usedSeats);
        viewCommands.beforeApply(showTeamSeatsCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.showTeamSeats(teamSeats, usedSeats);
        viewCommands.afterApply(showTeamSeatsCommand);
    }

    @Override
    public void hideFetchingTeamInfoProgress() {
        // OneExecution: afterApply removes it once it is delivered. While detached it stays queued
        // with any pending showFetchingTeamInfoProgress, so replay runs the two in the order they
        // were called.
        TeamInviteViewState.HideFetchingTeamInfoProgressCommand hideFetchingTeamInfoProgressCommand = new TeamInviteViewState.HideFetchingTeamInfoProgressCommand();
        viewCommands.beforeApply(hideFetchingTeamInfoProgressCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.hideFetchingTeamInfoProgress();
        viewCommands.afterApply(hideFetchingTeamInfoProgressCommand);
    }

    @Override
    public void showInvitationViews() {
        // Kept for replay, so a recreated view gets the invitation views shown again without the
        // call being repeated.
        TeamInviteViewState.ShowInvitationViewsCommand showInvitationViewsCommand = new TeamInviteViewState.ShowInvitationViewsCommand();
        viewCommands.beforeApply(showInvitationViewsCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.showInvitationViews();
        viewCommands.afterApply(showInvitationViewsCommand);
    }

    @Override
    public void initDoneButton() {
        // Like initInviteButton, this setup call is replayed to each newly attached view.
        TeamInviteViewState.InitDoneButtonCommand initDoneButtonCommand = new TeamInviteViewState.InitDoneButtonCommand();
        viewCommands.beforeApply(initDoneButtonCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.initDoneButton();
        viewCommands.afterApply(initDoneButtonCommand);
    }

    @Override
    public void showFetchingTeamInfoProgress() {
        // If no view is attached, this waits in the queue. afterApply removes it only after it
        // reaches a view, so each call shows the progress at most once.
        TeamInviteViewState.ShowFetchingTeamInfoProgressCommand showFetchingTeamInfoProgressCommand = new TeamInviteViewState.ShowFetchingTeamInfoProgressCommand();
        viewCommands.beforeApply(showFetchingTeamInfoProgressCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.showFetchingTeamInfoProgress();
        viewCommands.afterApply(showFetchingTeamInfoProgressCommand);
    }

    @Override
    public void enableInviteButton() {
        // Shares its effect with disableInviteButton; the comment there traces how replay settles
        // the final state.
        TeamInviteViewState.EnableInviteButtonCommand enableInviteButtonCommand = new TeamInviteViewState.EnableInviteButtonCommand();
        viewCommands.beforeApply(enableInviteButtonCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.enableInviteButton();
        viewCommands.afterApply(enableInviteButtonCommand);
    }

    @Override
    public void navigateDone() {
        // With OneExecution, afterApply drops this command after it reaches the attached views, so
        // a recreated view is not navigated again. A call made while detached fires on the next
        // attach.
        TeamInviteViewState.NavigateDoneCommand navigateToDoneCommand = new TeamInviteViewState.NavigateDoneCommand();
        viewCommands.beforeApply(navigateToDoneCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.navigateDone();
        viewCommands.afterApply(navigateToDoneCommand);
    }

    @Override
    public void initDefaultRole(int role) {
        // Only the newest role value is kept; calling with 1 then 2 replays just 2.
        TeamInviteViewState.InitDefaultRoleCommand initDefaultRoleCommand = new TeamInviteViewState.InitDefaultRoleCommand(role);
        viewCommands.beforeApply(initDefaultRoleCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.initDefaultRole(role);
        viewCommands.afterApply(initDefaultRoleCommand);
    }

    @Override
    public void updateInvitationsList(List<TeamMemberInvite> invitations) {
        // Replaces any queued invitations list; the list reference is shared with the command and
        // every attached view.
        TeamInviteViewState.UpdateInvitationsListCommand updateInvitationsListCommand = new TeamInviteViewState.UpdateInvitationsListCommand(invitations);
        viewCommands.beforeApply(updateInvitationsListCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.updateInvitationsList(invitations);
        viewCommands.afterApply(updateInvitationsListCommand);
    }

    @Override
    public void initInviteButton() {
        // Kept for replay. It is a separate command class from enableInviteButton and
        // disableInviteButton, so none of them replaces another.
        TeamInviteViewState.InitInviteButtonCommand initInviteButtonCommand = new TeamInviteViewState.InitInviteButtonCommand();
        viewCommands.beforeApply(initInviteButtonCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.initInviteButton();
        viewCommands.afterApply(initInviteButtonCommand);
    }

    @Override
    public void showCouldNotFetchTeamInfo() {
        // OneExecution, so the error reaches a view once; a view recreated after delivery does not
        // see it again.
        TeamInviteViewState.ShowCouldNotFetchTeamInfoCommand showCouldNotFetchTeamInfoCommand = new TeamInviteViewState.ShowCouldNotFetchTeamInfoCommand();
        viewCommands.beforeApply(showCouldNotFetchTeamInfoCommand);
        if (hasNotView())
            return;
        for (TeamInviteView view : views)
            view.showCouldNotFetchTeamInfo();
        viewCommands.afterApply(showCouldNotFetchTeamInfoCommand);
    }

    /**
     * Each command passes its method name as tag and its strategy class to ViewCommand. apply
     * re-runs the call on a single view during replay.
     */
    public class InitRolePickerCommand extends ViewCommand<TeamInviteView> {
        InitRolePickerCommand() {
            super("initRolePicker", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initRolePicker();
        }
    }

    public class InitDefaultSharedGroupViewCommand extends ViewCommand<TeamInviteView> {
        public final List<SharedGroup> sharedGroups;

        InitDefaultSharedGroupViewCommand(List<SharedGroup> sharedGroups) {
            super("initDefaultSharedGroupView", AddToEndSingleStrategy.class);
            this.sharedGroups = sharedGroups;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initDefaultSharedGroupView(sharedGroups);
        }
    }

    public class InitInviteEmailTextCommand extends ViewCommand<TeamInviteView> {
        InitInviteEmailTextCommand() {
            super("initInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initInviteEmailText();
        }
    }

    public class DisableInviteButtonCommand extends ViewCommand<TeamInviteView> {
        DisableInviteButtonCommand() {
            super("disableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.disableInviteButton();
        }
    }

    public class ShowExistedMembersListCommand extends ViewCommand<TeamInviteView> {
        /**
         * Stored without copying; null or empty lists pass through to the view unchanged.
         */
        public final List<TeamMemberItem> members;

        ShowExistedMembersListCommand(List<TeamMemberItem> members) {
            super("showExistedMembersList", AddToEndSingleStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showExistedMembersList(members);
        }
    }

    public class ClearInviteEmailTextCommand extends ViewCommand<TeamInviteView> {
        ClearInviteEmailTextCommand() {
            super("clearInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.clearInviteEmailText();
        }
    }

    public class ShowTeamSeatsCommand extends ViewCommand<TeamInviteView> {
        /**
         * teamSeats and usedSeats are kept as given; neither is compared nor bounded here.
         */
        public final int teamSeats;
        public final int usedSeats;

        ShowTeamSeatsCommand(int teamSeats, int usedSeats) {
            super("showTeamSeats", AddToEndSingleStrategy.class);
            this.teamSeats = teamSeats;
            this.usedSeats = usedSeats;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showTeamSeats(teamSeats, usedSeats);
        }
    }

    /**
     * One of four command classes here built with OneExecutionStateStrategy, together with the
     * show-progress, navigate-done and could-not-fetch commands.
     */
    public class HideFetchingTeamInfoProgressCommand extends ViewCommand<TeamInviteView> {
        HideFetchingTeamInfoProgressCommand() {
            super("hideFetchingTeamInfoProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.hideFetchingTeamInfoProgress();
        }
    }

    public class ShowInvitationViewsCommand extends ViewCommand<TeamInviteView> {
        ShowInvitationViewsCommand() {
            super("showInvitationViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showInvitationViews();
        }
    }

    public class InitDoneButtonCommand extends ViewCommand<TeamInviteView> {
        InitDoneButtonCommand() {
            super("initDoneButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initDoneButton();
        }
    }

    /**
     * Pairs with HideFetchingTeamInfoProgressCommand; both are run-once, so neither is replayed
     * after delivery.
     */
    public class ShowFetchingTeamInfoProgressCommand extends ViewCommand<TeamInviteView> {
        ShowFetchingTeamInfoProgressCommand() {
            super("showFetchingTeamInfoProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showFetchingTeamInfoProgress();
        }
    }

    public class EnableInviteButtonCommand extends ViewCommand<TeamInviteView> {
        EnableInviteButtonCommand() {
            super("enableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.enableInviteButton();
        }
    }

    /**
     * Built with OneExecutionStateStrategy, so unlike the AddToEndSingle commands it is removed
     * from the queue after it runs.
     */
    public class NavigateDoneCommand extends ViewCommand<TeamInviteView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.navigateDone();
        }
    }

    public class InitDefaultRoleCommand extends ViewCommand<TeamInviteView> {
        /**
         * The role int is stored as is; no mapping or range check is done on it here.
         */
        public final int role;

        InitDefaultRoleCommand(int role) {
            super("initDefaultRole", AddToEndSingleStrategy.class);
            this.role = role;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initDefaultRole(role);
        }
    }

    public class UpdateInvitationsListCommand extends ViewCommand<TeamInviteView> {
        /**
         * Public final, so the replayed list is the reference captured at the time of the call.
         */
        public final List<TeamMemberInvite> invitations;

        UpdateInvitationsListCommand(List<TeamMemberInvite> invitations) {
            super("updateInvitationsList", AddToEndSingleStrategy.class);
            this.invitations = invitations;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.updateInvitationsList(invitations);
        }
    }

    /**
     * With AddToEndSingleStrategy, a second initInviteButton call moves this command to the end of
     * the queue instead of adding a copy.
     */
    public class InitInviteButtonCommand extends ViewCommand<TeamInviteView> {
        InitInviteButtonCommand() {
            super("initInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initInviteButton();
        }
    }

    /**
     * Carries no data; its apply repeats the call on the view it is given.
     */
    public class ShowCouldNotFetchTeamInfoCommand extends ViewCommand<TeamInviteView> {
        ShowCouldNotFetchTeamInfoCommand() {
            super("showCouldNotFetchTeamInfo", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showCouldNotFetchTeamInfo();
        }
    }

}
