/*
 * Implements InvitationLinkView as a Moxy view state that sits between the presenter and the real
 * views. Each call builds a command, puts it in the queue, forwards the call to every attached
 * view, then reports the command as applied. The strategy named in each command decides how long
 * it stays queued: AddToEndSingle keeps the newest call with that tag for replay to later views,
 * and OneExecution drops it once delivered. Calls made while no view is attached stay queued and
 * reach the next view on attach.
 */
package com.server.auditor.ssh.client.invitation;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class InvitationLinkViewState extends MvpViewState<InvitationLinkView> implements InvitationLinkView {

    /**
     * Stores the visibility flag so the call can be replayed later. The tag passed to super is
     * what AddToEndSingle matches, so after two calls only the newer one stays queued.
     */
    public class UpdateInvitationLinkSectionVisibilityCommand extends ViewCommand<InvitationLinkView> {
        public final boolean visible;

        UpdateInvitationLinkSectionVisibilityCommand(boolean visible) {
            super("updateInvitationLinkSectionVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.updateInvitationLinkSectionVisibility(visible);
        }
    }

    @Override
    public void updateInvitationLinkSectionVisibility(boolean visible) {
        UpdateInvitationLinkSectionVisibilityCommand command = new UpdateInvitationLinkSectionVisibilityCommand(visible);
        // The command is queued before delivery so that a view attached later still receives it.
        // Under AddToEndSingle this also removes any earlier visibility command, so calling with
        // true and then false leaves only false queued.
        viewCommands.beforeApply(command);

        // With no view attached, the method returns here, so afterApply is skipped and the command
        // stays queued for the next view.
        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.updateInvitationLinkSectionVisibility(visible);
        }

        // Lets the strategy keep or drop the command after delivery; AddToEndSingle keeps it for
        // replay.
        viewCommands.afterApply(command);
    }

    /**
     * Takes no arguments, so repeated initView calls collapse into one queued entry, and any
     * re-attached view is initialised again.
     */
    public class InitViewCommand extends ViewCommand<InvitationLinkView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class ShowNetworkErrorCommand extends ViewCommand<InvitationLinkView> {

        ShowNetworkErrorCommand() {
            // Uses OneExecution, so a network error is shown once and is not replayed when the
            // screen is recreated.
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.showNetworkError();
        }
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.showNetworkError();
        }

        // For OneExecution commands, afterApply removes the command once views have received it.
        // Because the early return skips this call, an error raised while detached stays pending
        // until a view attaches.
        viewCommands.afterApply(command);
    }

    public class CopyInvitationLinkCommand extends ViewCommand<InvitationLinkView> {
        /**
         * Keeps the link text so a copy requested while detached still reaches the view when it
         * attaches.
         */
        public final String link;

        CopyInvitationLinkCommand(String link) {
            super("copyInvitationLink", OneExecutionStateStrategy.class);
            this.link = link;
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.copyInvitationLink(link);
        }
    }

    @Override
    public void copyInvitationLink(String invitationLink) {
        CopyInvitationLinkCommand command = new CopyInvitationLinkCommand(invitationLink);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.copyInvitationLink(invitationLink);
        }

        // Once the link has reached the views it leaves the queue, so the copy is not repeated on
        // re-attach.
        viewCommands.afterApply(command);
    }

    public class ShowUnknownErrorCommand extends ViewCommand<InvitationLinkView> {

        ShowUnknownErrorCommand() {
            super("showUnknownError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.showUnknownError();
        }
    }

    @Override
    public void showUnknownError() {
        ShowUnknownErrorCommand command = new ShowUnknownErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.showUnknownError();
        }

        viewCommands.afterApply(command);
    }

    public class ShowErrorSnackBarCommand extends ViewCommand<InvitationLinkView> {
        /**
         * The message is passed through as given; the command does not check it for null or empty.
         */
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }

    @Override
    public void showErrorSnackBar(String message) {
        ShowErrorSnackBarCommand command = new ShowErrorSnackBarCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.showErrorSnackBar(message);
        }

        viewCommands.afterApply(command);
    }

    public class ShowThrottlingErrorCommand extends ViewCommand<InvitationLinkView> {
        /**
         * Holds the delay in seconds, passed unchanged from showThrottlingError's delaySec, so 30
         * stays 30.
         */
        public final int delay;

        ShowThrottlingErrorCommand(int delay) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.delay = delay;
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.showThrottlingError(delay);
        }
    }

    @Override
    public void showThrottlingError(int delaySec) {
        ShowThrottlingErrorCommand command = new ShowThrottlingErrorCommand(delaySec);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.showThrottlingError(delaySec);
        }

        viewCommands.afterApply(command);
    }

    public class ResetInvitationLinkButtonCommand extends ViewCommand<InvitationLinkView> {

        ResetInvitationLinkButtonCommand() {
            // Fires once: a reset issued while detached is delivered on the next attach and then
            // dropped from the queue.
            super("resetInvitationLinkButton", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InvitationLinkView mvpView) {
            mvpView.resetInvitationLinkButton();
        }
    }

    @Override
    public void resetInvitationLinkButton() {
        ResetInvitationLinkButtonCommand command = new ResetInvitationLinkButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (InvitationLinkView view : views) {
            view.resetInvitationLinkButton();
        }

        viewCommands.afterApply(command);
    }
}
