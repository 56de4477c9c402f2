/*
 * Sits between a presenter and any attached TeamMembersView instances, recording each call as a
 * Moxy view command and forwarding it to every attached view. Each interface method builds its
 * matching inner command and passes it to viewCommands.beforeApply, so the strategy class named in
 * the command's constructor can queue it. If no view is attached, the method returns at that
 * point; otherwise it calls every view and then afterApply. Each inner command stores the call's
 * arguments and re-issues the same call in apply, which is how queued state reaches a view that
 * attaches later.
 */
package com.server.auditor.ssh.client.auth;

import java.util.List;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMember;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements the view interface itself, so a presenter calls it exactly as it would call a view,
 * whether or not one is attached at that moment.
 */
public class TeamMembersViewState extends MvpViewState<TeamMembersView> implements TeamMembersView {

    @Override
    public void closeExpiredTeamTrialScreen() {
        CloseExpiredTeamTrialScreenCommand closeExpiredTeamTrialScreenCommand = new
                CloseExpiredTeamTrialScreenCommand();
        // Recording comes before the hasNotView check so that a call made while detached is still
        // queued; under the one-execution strategy it waits there for the next attached view.
        viewCommands.beforeApply(closeExpiredTeamTrialScreenCommand);

        // Returning here skips afterApply, which is what leaves a one-execution command in the
        // queue until a view attaches.
        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.closeExpiredTeamTrialScreen();
        }

        // For a one-execution command, afterApply removes it from the queue, so once it reaches
        // the attached views it is not replayed on the next attach.
        viewCommands.afterApply(closeExpiredTeamTrialScreenCommand);
    }

    @Override
    public void openAccountManagementPage(String url) {
        // The url is captured in the command, so a call made with no view attached still delivers
        // the same string later; a null url is stored and passed on unchanged, since nothing here
        // checks it.
        OpenAccountManagementPageCommand openAccountManagementPageCommand = new
                OpenAccountManagementPageCommand(url);
        viewCommands.beforeApply(openAccountManagementPageCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.openAccountManagementPage(url);
        }

        viewCommands.afterApply(openAccountManagementPageCommand);
    }

    @Override
    public void sendGetMoreTimeRequest() {
        SendGetMoreTimeRequestCommand sendGetMoreTimeRequestCommand = new
                SendGetMoreTimeRequestCommand();
        // Two calls made while detached queue two separate one-execution commands, so the next
        // attached view receives sendGetMoreTimeRequest twice.
        viewCommands.beforeApply(sendGetMoreTimeRequestCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.sendGetMoreTimeRequest();
        }

        viewCommands.afterApply(sendGetMoreTimeRequestCommand);
    }

    @Override
    public void hideGroupsSubtitle() {
        HideGroupsSubtitleCommand hideGroupsSubtitleCommand = new HideGroupsSubtitleCommand();
        // Under add-to-end-single, a repeated call drops the earlier queued copy and appends the
        // new one, so a reattached view hides the subtitle once.
        viewCommands.beforeApply(hideGroupsSubtitleCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.hideGroupsSubtitle();
        }

        viewCommands.afterApply(hideGroupsSubtitleCommand);
    }

    @Override
    public void showNetworkErrorDuringTeamMembersFetching() {
        ShowNetworkErrorDuringTeamMembersFetchingCommand
                showNetworkErrorDuringTeamMembersFetchingCommand =
                new ShowNetworkErrorDuringTeamMembersFetchingCommand();
        // If the error is raised while a view is attached, afterApply removes it right after
        // delivery, so a view created later never sees it.
        viewCommands.beforeApply(showNetworkErrorDuringTeamMembersFetchingCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showNetworkErrorDuringTeamMembersFetching();
        }

        viewCommands.afterApply(showNetworkErrorDuringTeamMembersFetchingCommand);
    }

    @Override
    public void showGroupError() {
        ShowGroupErrorCommand showGroupErrorCommand = new ShowGroupErrorCommand();
        // This error is add-to-end-single, so after delivery it stays queued and is shown again
        // each time a view attaches.
        viewCommands.beforeApply(showGroupErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showGroupError();
        }

        viewCommands.afterApply(showGroupErrorCommand);
    }

    @Override
    public void showAccountScreen() {
        ShowAccountScreenCommand showAccountScreenCommand = new ShowAccountScreenCommand();
        // With no view attached, the early return keeps this navigation waiting in the queue
        // rather than losing it.
        viewCommands.beforeApply(showAccountScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showAccountScreen();
        }

        viewCommands.afterApply(showAccountScreenCommand);
    }

    @Override
    public void hideGroupProgress() {
        // Show and hide are separate commands, so both stay queued: after showGroupProgress,
        // hideGroupProgress and showGroupProgress the queue holds hide then show, and a reattached
        // view ends with progress shown.
        HideGroupProgressCommand hideGroupProgressCommand = new HideGroupProgressCommand();
        viewCommands.beforeApply(hideGroupProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.hideGroupProgress();
        }

        viewCommands.afterApply(hideGroupProgressCommand);
    }

    @Override
    public void showStayPremiumDialog() {
        ShowStayPremiumDialogCommand showStayPremiumDialogCommand = new
                ShowStayPremiumDialogCommand();
        // A dialog request made before any view attaches is held as a one-execution command, and
        // the first view that attaches then shows it once.
        viewCommands.beforeApply(showStayPremiumDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showStayPremiumDialog();
        }

        viewCommands.afterApply(showStayPremiumDialogCommand);
    }

    @Override
    public void hideMembersSubtitle() {
        // Stays queued after delivery, so a view that attaches later also starts with the members
        // subtitle hidden.
        HideMembersSubtitleCommand hideMembersSubtitleCommand = new HideMembersSubtitleCommand();
        viewCommands.beforeApply(hideMembersSubtitleCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.hideMembersSubtitle();
        }

        viewCommands.afterApply(hideMembersSubtitleCommand);
    }

    @Override
    public void hideGroupsList() {
        // A later updateGroupsList is a different command and does not remove this one; both
        // replay in the order in which each was last called.
        HideGroupsListCommand hideGroupsListCommand = new HideGroupsListCommand();
        viewCommands.beforeApply(hideGroupsListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.hideGroupsList();
        }

        viewCommands.afterApply(hideGroupsListCommand);
    }

    @Override
    public void initViewsWithoutMembersAndSharedGroups() {
        // This and initViews are queued independently, so if a presenter has called both, a
        // reattached view receives both in their last-called order.
        InitViewsWithoutMembersAndSharedGroupsCommand initViewsWithoutMembersAndSharedGroupsCommand =
                new InitViewsWithoutMembersAndSharedGroupsCommand();
        viewCommands.beforeApply(initViewsWithoutMembersAndSharedGroupsCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.initViewsWithoutMembersAndSharedGroups();
        }

        viewCommands.afterApply(initViewsWithoutMembersAndSharedGroupsCommand);
    }

    @Override
    public void hideMembersList() {
        // The command carries no data, so on replay only its position in the queue relative to
        // updateMembersList matters.
        HideMembersListCommand hideMembersListCommand = new HideMembersListCommand();
        viewCommands.beforeApply(hideMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.hideMembersList();
        }

        viewCommands.afterApply(hideMembersListCommand);
    }

    @Override
    public void applyFormattingForTextViews() {
        // Kept for replay, so the formatting is applied again to each view instance that attaches,
        // not only to the one present at the first call.
        ApplyFormattingForTextViewsCommand applyFormattingForTextViewsCommand = new
                ApplyFormattingForTextViewsCommand();
        viewCommands.beforeApply(applyFormattingForTextViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.applyFormattingForTextViews();
        }

        viewCommands.afterApply(applyFormattingForTextViewsCommand);
    }

    @Override
    public void showMembersError() {
        // Stays queued like showGroupError; a second call only moves it to the end of the queue,
        // so reattached views keep showing the members error.
        ShowMembersErrorCommand showMembersErrorCommand = new ShowMembersErrorCommand();
        viewCommands.beforeApply(showMembersErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showMembersError();
        }

        viewCommands.afterApply(showMembersErrorCommand);
    }

    @Override
    public void hideMembersProgress() {
        // Pairs with showMembersProgress; whichever of the two was called last sits later in the
        // queue and so decides the final state on replay.
        HideMembersProgressCommand hideMembersProgressCommand = new HideMembersProgressCommand();
        viewCommands.beforeApply(hideMembersProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.hideMembersProgress();
        }

        viewCommands.afterApply(hideMembersProgressCommand);
    }

    @Override
    public void showMembersProgress() {
        // Each call moves this command behind any queued hideMembersProgress.
        ShowMembersProgressCommand showMembersProgressCommand = new ShowMembersProgressCommand();
        viewCommands.beforeApply(showMembersProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showMembersProgress();
        }

        viewCommands.afterApply(showMembersProgressCommand);
    }

    @Override
    public void showClientNotFoundDialog() {
        // The dialog appears once per call; when a view is attached at call time, afterApply drops
        // the command immediately after delivery.
        ShowClientNotFoundDialogCommand showClientNotFoundDialogCommand = new
                ShowClientNotFoundDialogCommand();
        viewCommands.beforeApply(showClientNotFoundDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showClientNotFoundDialog();
        }

        viewCommands.afterApply(showClientNotFoundDialogCommand);
    }

    @Override
    public void updateGroupsList(List<SharedGroup> groups) {
        // The command keeps the same list reference that was passed in, so if the caller later
        // changes that list, a replay shows the changed contents.
        UpdateGroupsListCommand updateGroupsListCommand = new UpdateGroupsListCommand(groups);
        // Calling this twice while detached, first with list A and then with list B, leaves only
        // the B command queued, so the next view receives B alone.
        viewCommands.beforeApply(updateGroupsListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.updateGroupsList(groups);
        }

        viewCommands.afterApply(updateGroupsListCommand);
    }

    @Override
    public void showNetworkErrorDuringGroupsFetching() {
        // Groups network errors are one-shot, whereas showGroupError is replayed; which one a
        // caller uses decides whether the error survives a view being recreated.
        ShowNetworkErrorDuringGroupsFetchingCommand showNetworkErrorDuringGroupsFetchingCommand =
                new ShowNetworkErrorDuringGroupsFetchingCommand();
        viewCommands.beforeApply(showNetworkErrorDuringGroupsFetchingCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showNetworkErrorDuringGroupsFetching();
        }

        viewCommands.afterApply(showNetworkErrorDuringGroupsFetchingCommand);
    }

    @Override
    public void initViews() {
        // Replayed on every attach; if initViews is called again after updateMembersList, it moves
        // behind the update in the queue and replays after it.
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.initViews();
        }

        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void updateMembersList(List<TeamMember> members) {
        // A null or empty list is stored and forwarded as is; nothing here inspects it.
        UpdateMembersListCommand updateMembersListCommand = new UpdateMembersListCommand(members);
        viewCommands.beforeApply(updateMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.updateMembersList(members);
        }

        viewCommands.afterApply(updateMembersListCommand);
    }

    @Override
    public void showGroupProgress() {
        ShowGroupProgressCommand showGroupProgressCommand = new ShowGroupProgressCommand();
        // A repeated call replaces the earlier queued copy and moves it to the end of the queue.
        viewCommands.beforeApply(showGroupProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showGroupProgress();
        }

        viewCommands.afterApply(showGroupProgressCommand);
    }

    @Override
    public void initButtons() {
        // Kept for replay like initViews, so each newly attached view gets its buttons set up
        // without the presenter calling again.
        InitButtonsCommand initButtonsCommand = new InitButtonsCommand();
        viewCommands.beforeApply(initButtonsCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.initButtons();
        }

        viewCommands.afterApply(initButtonsCommand);
    }

    /**
     * Holds the members list in a public final field and re-issues updateMembersList with it when
     * the queue is replayed to a view.
     */
    public class UpdateMembersListCommand extends ViewCommand<TeamMembersView> {

        public final List<TeamMember> members;

        UpdateMembersListCommand(List<TeamMember> members) {
            super("updateMembersList", AddToEndSingleStrategy.class);

            this.members = members;
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.updateMembersList(members);
        }
    }

    /**
     * Carries no arguments; the strategy class passed to super makes it replayed and replaced by
     * newer calls.
     */
    public class ApplyFormattingForTextViewsCommand extends ViewCommand<TeamMembersView> {

        ApplyFormattingForTextViewsCommand() {
            super("applyFormattingForTextViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.applyFormattingForTextViews();
        }
    }

    /**
     * Keeps the url, so delivery to a view that attaches later uses the value from the original
     * call.
     */
    public class OpenAccountManagementPageCommand extends ViewCommand<TeamMembersView> {

        public final String url;

        OpenAccountManagementPageCommand(String url) {
            super("openAccountManagementPage", OneExecutionStateStrategy.class);

            this.url = url;
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.openAccountManagementPage(url);
        }
    }

    /**
     * One-execution command: once it is applied and passed to afterApply, it leaves the queue.
     */
    public class CloseExpiredTeamTrialScreenCommand extends ViewCommand<TeamMembersView> {

        CloseExpiredTeamTrialScreenCommand() {
            super("closeExpiredTeamTrialScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.closeExpiredTeamTrialScreen();
        }
    }

    /**
     * Of the four error commands in this class, only the two network ones use the one-execution
     * strategy.
     */
    public class ShowNetworkErrorDuringTeamMembersFetchingCommand extends ViewCommand<TeamMembersView> {

        ShowNetworkErrorDuringTeamMembersFetchingCommand() {
            super("showNetworkErrorDuringTeamMembersFetching", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showNetworkErrorDuringTeamMembersFetching();
        }
    }

    public class ShowNetworkErrorDuringGroupsFetchingCommand extends ViewCommand<TeamMembersView> {

        ShowNetworkErrorDuringGroupsFetchingCommand() {
            super("showNetworkErrorDuringGroupsFetching", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showNetworkErrorDuringGroupsFetching();
        }
    }

    /**
     * The constructor has no modifier, so it is package-private; code outside this package cannot
     * build these commands, and this class builds them in its methods.
     */
    public class HideGroupProgressCommand extends ViewCommand<TeamMembersView> {

        HideGroupProgressCommand() {
            super("hideGroupProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.hideGroupProgress();
        }
    }

    /**
     * As a non-static inner class, each instance holds a reference to the view state that created
     * it.
     */
    public class ShowGroupErrorCommand extends ViewCommand<TeamMembersView> {

        ShowGroupErrorCommand() {
            super("showGroupError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showGroupError();
        }
    }

    public class ShowGroupProgressCommand extends ViewCommand<TeamMembersView> {

        ShowGroupProgressCommand() {
            super("showGroupProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showGroupProgress();
        }
    }

    /**
     * Replayed like InitViewsCommand but tracked separately, so queuing one never removes the
     * other.
     */
    public class InitViewsWithoutMembersAndSharedGroupsCommand extends ViewCommand<TeamMembersView> {

        InitViewsWithoutMembersAndSharedGroupsCommand() {
            super("initViewsWithoutMembersAndSharedGroups", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.initViewsWithoutMembersAndSharedGroups();
        }
    }

    /**
     * Removed from the queue after its single delivery, so a recreated view does not reopen the
     * account screen.
     */
    public class ShowAccountScreenCommand extends ViewCommand<TeamMembersView> {

        ShowAccountScreenCommand() {
            super("showAccountScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showAccountScreen();
        }
    }

    public class HideGroupsListCommand extends ViewCommand<TeamMembersView> {

        HideGroupsListCommand() {
            super("hideGroupsList", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.hideGroupsList();
        }
    }

    public class HideMembersListCommand extends ViewCommand<TeamMembersView> {

        HideMembersListCommand() {
            super("hideMembersList", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.hideMembersList();
        }
    }

    public class HideMembersSubtitleCommand extends ViewCommand<TeamMembersView> {

        HideMembersSubtitleCommand() {
            super("hideMembersSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.hideMembersSubtitle();
        }
    }

    public class HideGroupsSubtitleCommand extends ViewCommand<TeamMembersView> {

        HideGroupsSubtitleCommand() {
            super("hideGroupsSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.hideGroupsSubtitle();
        }
    }

    public class ShowMembersProgressCommand extends ViewCommand<TeamMembersView> {

        ShowMembersProgressCommand() {
            super("showMembersProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showMembersProgress();
        }
    }

    public class HideMembersProgressCommand extends ViewCommand<TeamMembersView> {

        HideMembersProgressCommand() {
            super("hideMembersProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.hideMembersProgress();
        }
    }

    public class ShowMembersErrorCommand extends ViewCommand<TeamMembersView> {

        ShowMembersErrorCommand() {
            super("showMembersError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showMembersError();
        }
    }

    /**
     * Stores the groups reference directly, so no copy is made here.
     */
    public class UpdateGroupsListCommand extends ViewCommand<TeamMembersView> {

        public final List<SharedGroup> groups;

        UpdateGroupsListCommand(List<SharedGroup> groups) {
            super("updateGroupsList", AddToEndSingleStrategy.class);

            this.groups = groups;
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.updateGroupsList(groups);
        }
    }

    public class InitViewsCommand extends ViewCommand<TeamMembersView> {

        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.initViews();
        }
    }

    public class InitButtonsCommand extends ViewCommand<TeamMembersView> {

        InitButtonsCommand() {
            super("initButtons", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.initButtons();
        }
    }

    /**
     * One-execution: a dialog shown before a view is recreated is not shown again afterwards.
     */
    public class ShowStayPremiumDialogCommand extends ViewCommand<TeamMembersView> {

        ShowStayPremiumDialogCommand() {
            super("showStayPremiumDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showStayPremiumDialog();
        }
    }

    public class ShowClientNotFoundDialogCommand extends ViewCommand<TeamMembersView> {

        ShowClientNotFoundDialogCommand() {
            super("showClientNotFoundDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showClientNotFoundDialog();
        }
    }

    /**
     * Each call creates its own command, so calls made while detached are not merged and each is
     * delivered once.
     */
    public class SendGetMoreTimeRequestCommand extends ViewCommand<TeamMembersView> {

        SendGetMoreTimeRequestCommand() {
            super("sendGetMoreTimeRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.sendGetMoreTimeRequest();
        }
    }

    @Override
    public void showCouldNotOpenDialog(String message) {
        // Declared after the command classes, but follows the same record, check, forward and
        // afterApply order; the message string is passed through unchanged.
        ShowCouldNotOpenDialogCommand showCouldNotOpenDialogCommand = new ShowCouldNotOpenDialogCommand(message);
        viewCommands.beforeApply(showCouldNotOpenDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamMembersView view : views) {
            view.showCouldNotOpenDialog(message);
        }

        viewCommands.afterApply(showCouldNotOpenDialogCommand);
    }

    /**
     * Stores the message, so a dialog requested while detached shows the same text once a view
     * attaches.
     */
    public class ShowCouldNotOpenDialogCommand extends ViewCommand<TeamMembersView> {

        public final String message;

        ShowCouldNotOpenDialogCommand(String message) {
            super("showCouldNotOpenDialog", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TeamMembersView mvpView) {
            mvpView.showCouldNotOpenDialog(message);
        }
    }
}
