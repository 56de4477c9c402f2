/*
 * Stands in for the team invitation screen: each TeamTrialView method builds a command, passes it
 * to the view-state queue and, when views are attached, calls the same method on each of them
 * before telling the queue the command ran. Commands built with the add-to-end-single strategy are
 * remembered and replayed to views that attach later, so such a view gets its list, setup and 2FA
 * state back. One-execution commands such as errors, link copying and closing the screen are held
 * only until they reach a view once. The nested command classes carry each call's arguments for
 * that replay.
 */
package com.server.auditor.ssh.client.invitation;

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamInvitationViewState extends MvpViewState<TeamTrialView> implements TeamTrialView {
    /**
     * Carries the int passed to initDefaultRole under the tag initDefaultRole; replaying it calls
     * initDefaultRole with the same value, and only the most recent value stays queued.
     */
    public class SetProgressCommand extends ViewCommand<TeamTrialView> {
        public final int progress;

        SetProgressCommand(int progress) {
            super("initDefaultRole", AddToEndSingleStrategy.class);
            this.progress = progress;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.initDefaultRole(progress);
        }
    }

    /**
     * Because it is kept for replay, a view that attaches after the field was cleared has
     * clearInviteField applied again on attach.
     */
    public class ClearInviteFieldCommand extends ViewCommand<TeamTrialView> {

        ClearInviteFieldCommand() {
            // Later clearInviteField calls replace this command by its tag "clearInviteField".
            super("clearInviteField", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.clearInviteField();
        }
    }

    /**
     * Being one-shot, the enabled flag reaches the views attached at the call, or the first view
     * to attach if none was; later attaches do not get the button state restored.
     */
    public class UpdateInviteButtonStateCommand extends ViewCommand<TeamTrialView> {
        public final boolean enabled;

        UpdateInviteButtonStateCommand(boolean enabled) {
            super("updateInviteButtonState", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.updateInviteButtonState(enabled);
        }
    }

    /**
     * The link text is handed to a view once; it is not replayed, so reattaching does not copy the
     * link a second time.
     */
    public class CopyInvitationLinkCommand extends ViewCommand<TeamTrialView> {
        public final String invitationLink;

        CopyInvitationLinkCommand(String invitationLink) {
            super("copyInvitationLink", OneExecutionStateStrategy.class);
            this.invitationLink = invitationLink;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.copyInvitationLink(invitationLink);
        }
    }

    /**
     * The message is passed through as given; null or empty values reach the view unchanged.
     */
    public class ShowErrorSnackBarCommand extends ViewCommand<TeamTrialView> {
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }

    /**
     * The int code is forwarded untouched; no range is checked here.
     */
    public class ShowThrottlingErrorCommand extends ViewCommand<TeamTrialView> {
        public final int errorCode;

        ShowThrottlingErrorCommand(int errorCode) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.errorCode = errorCode;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showThrottlingError(errorCode);
        }
    }

    /**
     * Kept for replay, and replay runs in queue order, so a later-attaching view gets initView in
     * the position of its latest call relative to the other queued commands.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * Shown once; with no view attached it waits in the queue, is shown to the first view to
     * attach, and is then removed.
     */
    public class ShowNetworkErrorCommand extends ViewCommand<TeamTrialView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showNetworkError();
        }
    }

    /**
     * Stores the invite list reference as given, so replay shows the list's contents at replay
     * time; a newer call replaces the queued command.
     */
    public class UpdateInvitingMembersListCommand extends ViewCommand<TeamTrialView> {
        public final List<TeamMemberInvite> invitingMembers;

        UpdateInvitingMembersListCommand(List<TeamMemberInvite> invitingMembers) {
            super("updateInvitingMembersList", AddToEndSingleStrategy.class);
            this.invitingMembers = invitingMembers;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.updateInvitingMembersList(invitingMembers);
        }
    }

    /**
     * Carries no arguments; like the other errors it is delivered once and then dropped from the
     * queue.
     */
    public class ShowTeamInvitationLinkUnknownErrorCommand extends ViewCommand<TeamTrialView> {

        ShowTeamInvitationLinkUnknownErrorCommand() {
            super("showTeamInvitationLinkUnknownError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showTeamInvitationLinkUnknownError();
        }
    }

    public class ResetInvitationLinkButtonCommand extends ViewCommand<TeamTrialView> {

        ResetInvitationLinkButtonCommand() {
            super("resetInvitationLinkButton", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.resetInvitationLinkButton();
        }
    }

    /**
     * Tagged navigateUp but applies closeScreen; being one-shot, a view restored after the close
     * is not closed again.
     */
    public class NavigateUpCommand extends ViewCommand<TeamTrialView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.closeScreen();
        }
    }

    /**
     * Show and hide are separate replayed commands: after show, hide, show the queue holds hide
     * then show, so a later-attaching view ends with the section shown, because each new call
     * removes its own earlier copy and goes to the end.
     */
    public class Show2faErrorSectionCommand extends ViewCommand<TeamTrialView> {
        Show2faErrorSectionCommand() {
            super("show2faErrorSection", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.show2faErrorSection();
        }
    }

    /**
     * Pairs with Show2faErrorSectionCommand; whichever of the two was called last sits later in
     * the queue and wins on replay.
     */
    public class Hide2faErrorSectionCommand extends ViewCommand<TeamTrialView> {
        Hide2faErrorSectionCommand() {
            super("hide2faErrorSection", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hide2faErrorSection();
        }
    }

    /**
     * Start and stop are kept side by side in the queue; for example start then stop replays as
     * start, stop, leaving the wheel stopped for a newly attached view.
     */
    public class Start2faWheelSpinningCommand extends ViewCommand<TeamTrialView> {
        Start2faWheelSpinningCommand() {
            super("start2faWheelSpinning", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.start2faWheelSpinning();
        }
    }

    public class Stop2faWheelSpinningCommand extends ViewCommand<TeamTrialView> {
        Stop2faWheelSpinningCommand() {
            super("stop2faWheelSpinning", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.stop2faWheelSpinning();
        }
    }

    /**
     * Enable and disable follow the same latest-call-wins ordering as the spinning and error
     * section commands.
     */
    public class Enable2faSwitcherCommand extends ViewCommand<TeamTrialView> {
        Enable2faSwitcherCommand() {
            super("enable2faSwitcher", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.enable2faSwitcher();
        }
    }

    public class Disable2faSwitcherCommand extends ViewCommand<TeamTrialView> {
        Disable2faSwitcherCommand() {
            super("disable2faSwitcher", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.disable2faSwitcher();
        }
    }

    /**
     * Checked and unchecked each keep one queued copy; after unchecked, checked, unchecked the
     * queue holds checked then unchecked, so replay leaves the switch unchecked.
     */
    public class Set2faSwitcherAsCheckedCommand extends ViewCommand<TeamTrialView> {
        Set2faSwitcherAsCheckedCommand() {
            super("set2faSwitcherAsChecked", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.set2faSwitcherAsChecked();
        }
    }

    public class Set2faSwitcherAsUncheckedCommand extends ViewCommand<TeamTrialView> {
        Set2faSwitcherAsUncheckedCommand() {
            super("set2faSwitcherAsUnchecked", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.set2faSwitcherAsUnchecked();
        }
    }

    /**
     * Queues the value first so a view attaching later still gets it, then forwards it to every
     * attached view; afterApply lets the strategy react once the views have run it.
     */
    @Override
    public void initDefaultRole(int progress) {
        SetProgressCommand setProgressCommand = new SetProgressCommand(progress);
        viewCommands.beforeApply(setProgressCommand);

        // With no views attached the method stops here: the command is already queued and
        // afterApply is not called.
        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.initDefaultRole(progress);
        }

        viewCommands.afterApply(setProgressCommand);
    }

    @Override
    public void clearInviteField() {
        ClearInviteFieldCommand clearInviteFieldCommand = new ClearInviteFieldCommand();
        viewCommands.beforeApply(clearInviteFieldCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.clearInviteField();
        }

        viewCommands.afterApply(clearInviteFieldCommand);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.showNetworkError();
        }

        viewCommands.afterApply(showNetworkErrorCommand);
    }

    /**
     * The same list object goes both to the queued command and to the attached views, so a
     * replaying view sees that same object.
     */
    @Override
    public void updateInvitingMembersList(List<TeamMemberInvite> teamMemberInvites) {
        UpdateInvitingMembersListCommand updateInvitingMembersListCommand =
                new UpdateInvitingMembersListCommand(teamMemberInvites);
        viewCommands.beforeApply(updateInvitingMembersListCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.updateInvitingMembersList(teamMemberInvites);
        }

        viewCommands.afterApply(updateInvitingMembersListCommand);
    }

    /**
     * Queued with the add-to-end-single strategy, so of many enable calls only the newest copy
     * stays for replay.
     */
    @Override
    public void enable2faSwitcher() {
        Enable2faSwitcherCommand enable2faSwitcherCommand =
                new Enable2faSwitcherCommand();
        viewCommands.beforeApply(enable2faSwitcherCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.enable2faSwitcher();
        }

        viewCommands.afterApply(enable2faSwitcherCommand);
    }

    /**
     * When a view is attached it copies now, and afterApply drops the command so the link is not
     * copied again on reattach; with none attached it waits for the first view.
     */
    @Override
    public void copyInvitationLink(final String invitationLink) {
        CopyInvitationLinkCommand copyInvitationLinkCommand = new CopyInvitationLinkCommand(invitationLink);
        viewCommands.beforeApply(copyInvitationLinkCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.copyInvitationLink(invitationLink);
        }

        viewCommands.afterApply(copyInvitationLinkCommand);
    }

    @Override
    public void showErrorSnackBar(String errorMsg) {
        ShowErrorSnackBarCommand showErrorSnackBarCommand = new ShowErrorSnackBarCommand(errorMsg);
        viewCommands.beforeApply(showErrorSnackBarCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.showErrorSnackBar(errorMsg);
        }

        viewCommands.afterApply(showErrorSnackBarCommand);
    }

    @Override
    public void start2faWheelSpinning() {
        Start2faWheelSpinningCommand start2faWheelSpinningCommand =
                new Start2faWheelSpinningCommand();
        viewCommands.beforeApply(start2faWheelSpinningCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.start2faWheelSpinning();
        }

        viewCommands.afterApply(start2faWheelSpinningCommand);
    }

    /**
     * Attached views close at once; if none is attached the close is held and carried out on the
     * first view to attach, then dropped.
     */
    @Override
    public void closeScreen() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.closeScreen();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void hide2faErrorSection() {
        Hide2faErrorSectionCommand hide2faErrorSectionCommand = new Hide2faErrorSectionCommand();
        viewCommands.beforeApply(hide2faErrorSectionCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.hide2faErrorSection();
        }

        viewCommands.afterApply(hide2faErrorSectionCommand);
    }

    @Override
    public void show2faErrorSection() {
        Show2faErrorSectionCommand show2faErrorSectionCommand = new Show2faErrorSectionCommand();
        viewCommands.beforeApply(show2faErrorSectionCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.show2faErrorSection();
        }

        viewCommands.afterApply(show2faErrorSectionCommand);
    }

    /**
     * Unlike the list and 2FA state, the enabled flag is one-shot, so afterApply removes it and it
     * is not restored to views that attach later.
     */
    @Override
    public void updateInviteButtonState(boolean enabled) {
        UpdateInviteButtonStateCommand updateInviteButtonStateCommand =
                new UpdateInviteButtonStateCommand(enabled);
        viewCommands.beforeApply(updateInviteButtonStateCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.updateInviteButtonState(enabled);
        }

        viewCommands.afterApply(updateInviteButtonStateCommand);
    }

    @Override
    public void resetInvitationLinkButton() {
        ResetInvitationLinkButtonCommand resetInvitationLinkButtonCommand =
                new ResetInvitationLinkButtonCommand();
        viewCommands.beforeApply(resetInvitationLinkButtonCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.resetInvitationLinkButton();
        }

        viewCommands.afterApply(resetInvitationLinkButtonCommand);
    }

    @Override
    public void showTeamInvitationLinkUnknownError() {
        ShowTeamInvitationLinkUnknownErrorCommand showTeamInvitationLinkUnknownErrorCommand =
                new ShowTeamInvitationLinkUnknownErrorCommand();
        viewCommands.beforeApply(showTeamInvitationLinkUnknownErrorCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.showTeamInvitationLinkUnknownError();
        }

        viewCommands.afterApply(showTeamInvitationLinkUnknownErrorCommand);
    }

    /**
     * Each call queues its own command, since one-shot commands are not collapsed; two calls made
     * while no view is attached both wait and are both shown, in order, to the next view.
     */
    @Override
    public void showThrottlingError(int errorCode) {
        ShowThrottlingErrorCommand showThrottlingErrorCommand =
                new ShowThrottlingErrorCommand(errorCode);
        viewCommands.beforeApply(showThrottlingErrorCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.showThrottlingError(errorCode);
        }

        viewCommands.afterApply(showThrottlingErrorCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    /**
     * Disabling does not remove a queued enable command; both may remain, and the later-called one
     * replays last.
     */
    @Override
    public void disable2faSwitcher() {
        Disable2faSwitcherCommand disable2faSwitcherCommand =
                new Disable2faSwitcherCommand();
        viewCommands.beforeApply(disable2faSwitcherCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.disable2faSwitcher();
        }

        viewCommands.afterApply(disable2faSwitcherCommand);
    }

    /**
     * Stopping does not remove a queued start command; on replay the start runs first if it was
     * called earlier, then this stop.
     */
    @Override
    public void stop2faWheelSpinning() {
        Stop2faWheelSpinningCommand stop2faWheelSpinningCommand =
                new Stop2faWheelSpinningCommand();
        viewCommands.beforeApply(stop2faWheelSpinningCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.stop2faWheelSpinning();
        }

        viewCommands.afterApply(stop2faWheelSpinningCommand);
    }

    /**
     * The local name differs from the command class, but it holds the
     * Set2faSwitcherAsCheckedCommand built here; queueing it removes any older checked command and
     * appends this one.
     */
    @Override
    public void set2faSwitcherAsChecked() {
        Set2faSwitcherAsCheckedCommand setCheckedTonsSwitcherCommand =
                new Set2faSwitcherAsCheckedCommand();
        viewCommands.beforeApply(setCheckedTonsSwitcherCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.set2faSwitcherAsChecked();
        }

        viewCommands.afterApply(setCheckedTonsSwitcherCommand);
    }

    @Override
    public void set2faSwitcherAsUnchecked() {
        Set2faSwitcherAsUncheckedCommand setUncheckedTonsSwitcherCommand =
                new Set2faSwitcherAsUncheckedCommand();
        viewCommands.beforeApply(setUncheckedTonsSwitcherCommand);

        if (hasNotView()) return;

        for (TeamTrialView view : views) {
            view.set2faSwitcherAsUnchecked();
        }

        viewCommands.afterApply(setUncheckedTonsSwitcherCommand);
    }
}
