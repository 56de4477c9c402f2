/*
 * Relays a presenter's TeamSetupView calls to the attached views while recording each one in the
 * inherited command queue, so views that attach later catch up. Only initView uses AddToEndSingle
 * and stays queued after delivery. The other five commands are OneExecution and leave the queue
 * once delivered. Every forwarding method keeps one order: build the command, beforeApply, return
 * if there is no view, call each view, then afterApply.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamSetupViewState extends MvpViewState<TeamSetupView>
        implements TeamSetupView {

    /**
     * This is OneExecution, so a view attaching after a delivered call does not get the progress
     * dialog again.
     */
    public class ShowProgressDialogCommand extends ViewCommand<TeamSetupView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class NavigateUpCommand extends ViewCommand<TeamSetupView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<TeamSetupView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamSetupView mvpView) {
            mvpView.initView();
        }
    }

    public class FinishFlowCommand extends ViewCommand<TeamSetupView> {

        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView mvpView) {
            mvpView.finishFlow();
        }
    }

    public class ShowDeleteDataDialogCommand extends ViewCommand<TeamSetupView> {

        ShowDeleteDataDialogCommand() {
            super("showDeleteDataDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView mvpView) {
            mvpView.showDeleteDataDialog();
        }
    }

    /**
     * Keeps the model reference given at call time; with no view attached it waits in the queue
     * and goes to the first view that attaches.
     */
    public class FinishTeamSetupCommand extends ViewCommand<TeamSetupView> {

        public final AuthResponseModel model;

        FinishTeamSetupCommand(AuthResponseModel model) {
            super("finishTeamSetup", OneExecutionStateStrategy.class);
            this.model = model;
        }

        @Override
        public void apply(TeamSetupView mvpView) {
            mvpView.finishTeamSetup(model);
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        // Queued first so the call survives when views is empty.
        viewCommands.beforeApply(navigateUpCommand);

        // Returning before afterApply keeps this OneExecution command queued for the next view.
        if (hasNotView()) {
            return;
        }

        for (TeamSetupView view : views) {
            view.navigateUp();
        }

        // Removes navigateUp from the queue now that every attached view has handled it.
        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView view : views) {
            view.initView();
        }

        // AddToEndSingle keeps initView queued after this, so each later attach calls initView
        // again.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void finishTeamSetup(AuthResponseModel model) {
        FinishTeamSetupCommand finishTeamSetupCommand = new FinishTeamSetupCommand(model);
        viewCommands.beforeApply(finishTeamSetupCommand);

        if (hasNotView()) {
            return;
        }

        // Each attached view gets the same model instance from this one call.
        for (TeamSetupView view : views) {
            view.finishTeamSetup(model);
        }

        viewCommands.afterApply(finishTeamSetupCommand);
    }

    @Override
    public void finishFlow() {
        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        viewCommands.beforeApply(finishFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView view : views) {
            view.finishFlow();
        }

        viewCommands.afterApply(finishFlowCommand);
    }

    @Override
    public void showDeleteDataDialog() {
        // A fresh command is built per call and OneExecution beforeApply appends it, so two calls
        // made with no view attached queue two dialog commands, applied one after the other.
        ShowDeleteDataDialogCommand showDeleteDataDialogCommand = new ShowDeleteDataDialogCommand();
        viewCommands.beforeApply(showDeleteDataDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView view : views) {
            view.showDeleteDataDialog();
        }

        // Once the dialog command is dropped here, a view that reattaches does not reopen the
        // dialog.
        viewCommands.afterApply(showDeleteDataDialogCommand);
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }
}
