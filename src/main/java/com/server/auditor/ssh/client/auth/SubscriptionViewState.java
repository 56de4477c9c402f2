/*
 * Implements SubscriptionView as a Moxy view state that sits between the presenter and any
 * attached subscription screens. Each interface method wraps its arguments in a matching inner
 * command, registers it with viewCommands.beforeApply, calls the same method on every attached
 * view, and then calls afterApply so the command's strategy can settle its queue entry. When no
 * view is attached the method returns right after beforeApply, and the command stays queued for
 * Moxy to apply to the next view that attaches. Commands built with AddToEndSingleStrategy hold
 * lasting screen state and stay queued, replacing any older command of the same kind.
 * OneExecutionStateStrategy commands are dropped once they have been delivered.
 */
package com.server.auditor.ssh.client.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * The inner command classes are non-static, so each instance holds a reference to this view state
 * as well as its own arguments.
 */
public class SubscriptionViewState extends MvpViewState<SubscriptionView> implements SubscriptionView {

    @Override
    public void showSwitchToPremiumYearlyConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Bundles the title, message and both listeners so the dialog can still be shown on a view
        // that attaches after this call.
        ShowSwitchToPremiumYearlyConfirmationCommand command = new ShowSwitchToPremiumYearlyConfirmationCommand(title, message, positiveListener, negativeListener);
        // Registering before delivery matters: with no view attached, the queued command is the
        // only record of the call, and the one-shot strategy keeps it until a view receives it.
        this.viewCommands.beforeApply(command);
        // With no attached view, both the loop and afterApply are skipped, so the command is not
        // yet treated as delivered.
        if (hasNotView()) return ;

        // Every attached view gets the call, so with two views attached each one shows its own
        // dialog.
        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showSwitchToPremiumYearlyConfirmation(title, message, positiveListener, negativeListener);
        }

        // afterApply lets the one-shot strategy drop the command now that it has been delivered,
        // so a view attaching later does not see this dialog again.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void billingHandleActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps the request code, result code and the Intent reference as given, and delivers them
        // once under the one-shot strategy.
        BillingHandleActivityResultCommand command = new BillingHandleActivityResultCommand(requestCode, resultCode, data);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) return ;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.billingHandleActivityResult(requestCode, resultCode, data);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSharedGroupsFetchingError() {
        // Carries no data. As a one-shot command it reaches the attached views now, or the first
        // view to attach if none is attached.
        SubscriptionViewState.ShowSharedGroupsFetchingErrorCommand command = new SubscriptionViewState.ShowSharedGroupsFetchingErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) return ;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showSharedGroupsFetchingError();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void initSlides(ArrayList<Integer> slides) {
        // Uses AddToEndSingleStrategy, so the command stays queued after afterApply. Each view
        // that attaches later is rebuilt with these slides until a newer initSlides call replaces
        // the command.
        SubscriptionViewState.InitSlidesCommand command = new SubscriptionViewState.InitSlidesCommand(slides);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) return ;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.initSlides(slides);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showTeamMembersFetchingNetworkError() {
        // The fully qualified name refers to the same inner class as the short form used
        // elsewhere; the flow matches the other one-shot error commands.
        SubscriptionViewState.ShowTeamMembersFetchingNetworkErrorCommand command = new com.server.auditor.ssh.client.auth.SubscriptionViewState.ShowTeamMembersFetchingNetworkErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()){
            return;
        }
        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showTeamMembersFetchingNetworkError();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateShowBasicPlan(boolean basicPlan) {
        // The tag is updateShowBasicPlan although the class is ShowBasicPlanCommand. The flag is
        // delivered once, and a view attaching after delivery does not receive it.
        SubscriptionViewState.ShowBasicPlanCommand command = new SubscriptionViewState.ShowBasicPlanCommand(basicPlan);
        this.viewCommands.beforeApply(command);
        if (hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.updateShowBasicPlan(basicPlan);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void initExpiredType(String expiredType) {
        // The expired type is lasting state, and only its newest value is replayed to each view
        // that attaches.
        SubscriptionViewState.InitExpiredTypeCommand command = new SubscriptionViewState.InitExpiredTypeCommand(expiredType);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.initExpiredType(expiredType);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void startDowngradeToFree(int type) {
        // The type value is passed through unchanged. The downgrade action runs once and is not
        // repeated after a view reattaches.
        SubscriptionViewState.StartDowngradeToFreeCommand command =
                new SubscriptionViewState.StartDowngradeToFreeCommand(type);
        this.viewCommands.beforeApply(command);
        if (hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.startDowngradeToFree(type);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void initBillingHelper() {
        // Kept in the queue, so a view that is created again also gets its billing helper set up
        // from the replayed command.
        SubscriptionViewState.InitBillingHelperCommand command = new SubscriptionViewState.InitBillingHelperCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.initBillingHelper();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void initViews() {
        // Replayed to each newly attached view along with the other kept commands, in the order
        // they sit in the queue.
        SubscriptionViewState.InitViewsCommand command = new SubscriptionViewState.InitViewsCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.initViews();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void switchCurrentPage(int page, boolean animated) {
        // Page and animated flag travel together. A page change made while no view was attached is
        // applied once to the next view and then dropped.
        SubscriptionViewState.SwitchCurrentPageCommand command = new SubscriptionViewState.SwitchCurrentPageCommand(page, animated);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) return ;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.switchCurrentPage(page, animated);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void replacePurchaseToRestoreButton() {
        // Kept in the queue, so once the purchase button has been replaced, every view that
        // attaches later gets the same replacement.
        SubscriptionViewState.ReplacePurchaseToRestoreButtonCommand command = new SubscriptionViewState.ReplacePurchaseToRestoreButtonCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.replacePurchaseToRestoreButton();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSwitchToPremiumMonthlyConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Same flow as the yearly confirmation, with its own command type and tag so the two do
        // not collide in the queue.
        SubscriptionViewState.ShowSwitchToPremiumMonthlyConfirmationCommand command = new SubscriptionViewState.ShowSwitchToPremiumMonthlyConfirmationCommand(title, message, positiveListener, negativeListener);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) return ;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showSwitchToPremiumMonthlyConfirmation(title, message, positiveListener, negativeListener);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSwitchToBasicConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Same one-shot dialog flow for the switch to the basic plan.
        SubscriptionViewState.ShowSwitchToBasicConfirmationCommand command = new SubscriptionViewState.ShowSwitchToBasicConfirmationCommand(title, message, positiveListener, negativeListener);
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showSwitchToBasicConfirmation(title, message, positiveListener, negativeListener);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateHeaderTitleText(String text) {
        // Header text is kept state. A second call replaces the queued command, so a new view sees
        // only the latest text.
        SubscriptionViewState.UpdateHeaderTitleTextCommand command = new SubscriptionViewState.UpdateHeaderTitleTextCommand(text);
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.updateHeaderTitleText(text);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void finishWithSuccess() {
        // Delivered once. Keeping it in the queue would finish every view that attaches afterwards
        // as well.
        SubscriptionViewState.FinishWithSuccessCommand command = new SubscriptionViewState.FinishWithSuccessCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.finishWithSuccess();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSharedGroupsFetchingNetworkError() {
        // The network error and the general fetch error for shared groups are separate one-shot
        // commands, each shown once.
        SubscriptionViewState.ShowSharedGroupsFetchingNetworkErrorCommand command = new SubscriptionViewState.ShowSharedGroupsFetchingNetworkErrorCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showSharedGroupsFetchingNetworkError();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateSharedGroupsList(List<SharedGroup> groups) {
        // The list reference is stored as passed. Changes made to that list before a queued
        // command is applied appear in what the view receives.
        UpdateSharedGroupsListCommand command = new UpdateSharedGroupsListCommand(groups);
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.updateSharedGroupsList(groups);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void updatePriceTexts(String priceMonthly, String priceYearly, String priceYearlyMonthly, String discountYearly, String discountMonthly) {
        // All five strings travel in one command, so prices and discounts are always replayed
        // together, and the newest set replaces any older one.
        SubscriptionViewState.UpdatePriceTextsCommand command = new SubscriptionViewState.UpdatePriceTextsCommand(priceMonthly, priceYearly, priceYearlyMonthly, discountYearly, discountMonthly);
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.updatePriceTexts(priceMonthly, priceYearly, priceYearlyMonthly, discountYearly, discountMonthly);
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showTeamMembersFetchingError() {
        // One-shot error for a failed team member fetch, separate from the network error variant.
        SubscriptionViewState.ShowTeamMembersFetchingErrorCommand command = new SubscriptionViewState.ShowTeamMembersFetchingErrorCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.showTeamMembersFetchingError();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void subscribeYearly() {
        // Starting the yearly subscription is an action, so it is dropped after delivery instead
        // of being replayed when a view reattaches.
        SubscriptionViewState.SubscribeYearlyCommand command = new SubscriptionViewState.SubscribeYearlyCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.subscribeYearly();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void finishWithFail() {
        // Delivered once, like finishWithSuccess, so a later view is not finished by a replay.
        FinishWithFailCommand command = new FinishWithFailCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.finishWithFail();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void subscribeMonthly() {
        // Monthly counterpart of subscribeYearly, with the same one-shot handling.
        SubscriptionViewState.SubscribeMonthlyCommand command = new SubscriptionViewState.SubscribeMonthlyCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.subscribeMonthly();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateTeamMembersList(List<TeamMember> members) {
        // The team member list is delivered once. A view attaching later gets it only if no view
        // was attached when this call ran.
        UpdateTeamMembersListCommand command = new UpdateTeamMembersListCommand(members);
        this.viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            SubscriptionView view = (SubscriptionView)iterator.next();
            view.updateTeamMembersList(members);
        }

        this.viewCommands.afterApply(command);
    }

    /**
     * Each command stores its call's arguments in final fields and passes them back in apply. The
     * string given to super is the command's tag, and the class given is its strategy.
     */
    public class UpdateTeamMembersListCommand extends ViewCommand<SubscriptionView> {

        public final List<TeamMember> members;

        UpdateTeamMembersListCommand(List<TeamMember> members) {
            super("updateTeamMembersList", OneExecutionStateStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(SubscriptionView  view) {
            // Moxy calls apply when it delivers or replays a queued command to a view.
            view.updateTeamMembersList(UpdateTeamMembersListCommand.this.members);
        }
    }

    /**
     * Its tag names the interface method updateShowBasicPlan, not the class.
     */
    public class ShowBasicPlanCommand extends ViewCommand<SubscriptionView> {

        public final boolean basicPlan;

        ShowBasicPlanCommand(boolean basicPlan) {
            super("updateShowBasicPlan", OneExecutionStateStrategy.class);
            this.basicPlan = basicPlan;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.updateShowBasicPlan(ShowBasicPlanCommand.this.basicPlan);
        }
    }

    /**
     * Stores the ArrayList reference, so replayed slides are whatever that list holds when the
     * command is applied.
     */
    public class InitSlidesCommand extends ViewCommand<SubscriptionView> {

        public final ArrayList<Integer> slides;

        InitSlidesCommand(ArrayList<Integer> slides) {
            super("initSlides", AddToEndSingleStrategy.class);
            this.slides = slides;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.initSlides(InitSlidesCommand.this.slides);
        }
    }

    /**
     * Carries the int type unchanged from the presenter to the view.
     */
    public class StartDowngradeToFreeCommand extends ViewCommand<SubscriptionView> {

        public final int type;

        StartDowngradeToFreeCommand(int type) {
            super("startDowngradeToFree", OneExecutionStateStrategy.class);
            this.type = type;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.startDowngradeToFree(StartDowngradeToFreeCommand.this.type);
        }
    }

    /**
     * The listener references live in the command until it is removed, so a queued dialog keeps
     * them reachable until a view receives it.
     */
    public class ShowSwitchToPremiumYearlyConfirmationCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        public final String message;

        public final DialogInterface.OnClickListener positiveListener;

        public final DialogInterface.OnClickListener negativeListener;

        ShowSwitchToPremiumYearlyConfirmationCommand(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            super("showSwitchToPremiumYearlyConfirmation", OneExecutionStateStrategy.class);

            this.title = title;
            this.message = message;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.showSwitchToPremiumYearlyConfirmation(ShowSwitchToPremiumYearlyConfirmationCommand.this.title, ShowSwitchToPremiumYearlyConfirmationCommand.this.message, ShowSwitchToPremiumYearlyConfirmationCommand.this.positiveListener, ShowSwitchToPremiumYearlyConfirmationCommand.this.negativeListener);
        }
    }

    /**
     * Monthly variant with the same four fields and the same one-shot strategy.
     */
    public class ShowSwitchToPremiumMonthlyConfirmationCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        public final String message;

        public final DialogInterface.OnClickListener positiveListener;

        public final DialogInterface.OnClickListener negativeListener;

        ShowSwitchToPremiumMonthlyConfirmationCommand(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            super("showSwitchToPremiumMonthlyConfirmation", OneExecutionStateStrategy.class);

            this.title = title;
            this.message = message;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.showSwitchToPremiumMonthlyConfirmation(ShowSwitchToPremiumMonthlyConfirmationCommand.this.title, ShowSwitchToPremiumMonthlyConfirmationCommand.this.message, ShowSwitchToPremiumMonthlyConfirmationCommand.this.positiveListener, ShowSwitchToPremiumMonthlyConfirmationCommand.this.negativeListener);
        }
    }

    /**
     * Basic-plan variant with the same four fields.
     */
    public class ShowSwitchToBasicConfirmationCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        public final String message;

        public final DialogInterface.OnClickListener positiveListener;

        public final DialogInterface.OnClickListener negativeListener;

        ShowSwitchToBasicConfirmationCommand(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            super("showSwitchToBasicConfirmation", OneExecutionStateStrategy.class);

            this.title = title;
            this.message = message;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.showSwitchToBasicConfirmation(ShowSwitchToBasicConfirmationCommand.this.title, ShowSwitchToBasicConfirmationCommand.this.message, ShowSwitchToBasicConfirmationCommand.this.positiveListener, ShowSwitchToBasicConfirmationCommand.this.negativeListener);
        }
    }

    /**
     * Argument-free one-shot command.
     */
    public class FinishWithSuccessCommand extends ViewCommand<SubscriptionView> {

        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.finishWithSuccess();
        }
    }

    public class FinishWithFailCommand extends ViewCommand<SubscriptionView> {

        FinishWithFailCommand() {
            super("finishWithFail", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.finishWithFail();
        }
    }

    /**
     * One of three argument-free commands kept in the queue, together with
     * InitBillingHelperCommand and InitViewsCommand.
     */
    public class ReplacePurchaseToRestoreButtonCommand extends ViewCommand<SubscriptionView> {

        ReplacePurchaseToRestoreButtonCommand() {
            super("replacePurchaseToRestoreButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.replacePurchaseToRestoreButton();
        }
    }

    /**
     * Stores the page and animated values already resolved, so any defaulting through DefaultImpls
     * happened before this command was built.
     */
    public class SwitchCurrentPageCommand extends ViewCommand<SubscriptionView> {

        public final int page;

        public final boolean animated;

        SwitchCurrentPageCommand(int page, boolean animated) {
            super("switchCurrentPage", OneExecutionStateStrategy.class);

            this.page = page;
            this.animated = animated;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.switchCurrentPage(SwitchCurrentPageCommand.this.page, SwitchCurrentPageCommand.this.animated);
        }
    }

    /**
     * The stored text is replaced whenever a newer header command takes this one's place in the
     * queue.
     */
    public class UpdateHeaderTitleTextCommand extends ViewCommand<SubscriptionView> {

        public final String text;

        UpdateHeaderTitleTextCommand(String text) {
            super("updateHeaderTitleText", AddToEndSingleStrategy.class);

            this.text = text;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.updateHeaderTitleText(UpdateHeaderTitleTextCommand.this.text);
        }
    }

    /**
     * Field order matches the interface parameters, and apply passes them back in that order.
     * Reordering only one side would swap prices on screen.
     */
    public class UpdatePriceTextsCommand extends ViewCommand<SubscriptionView> {

        public final String priceMonthly;

        public final String priceYearly;

        public final String priceYearlyMonthly;

        public final String discountYearly;

        public final String discountMonthly;

        UpdatePriceTextsCommand(String priceMonthly, String priceYearly, String priceYearlyMonthly, String discountYearly, String discountMonthly) {
            super("updatePriceTexts", AddToEndSingleStrategy.class);

            this.priceMonthly = priceMonthly;
            this.priceYearly = priceYearly;
            this.priceYearlyMonthly = priceYearlyMonthly;
            this.discountYearly = discountYearly;
            this.discountMonthly = discountMonthly;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.updatePriceTexts(UpdatePriceTextsCommand.this.priceMonthly, UpdatePriceTextsCommand.this.priceYearly, UpdatePriceTextsCommand.this.priceYearlyMonthly, UpdatePriceTextsCommand.this.discountYearly, UpdatePriceTextsCommand.this.discountMonthly);
        }
    }

    /**
     * One-shot network error for shared groups.
     */
    public class ShowSharedGroupsFetchingNetworkErrorCommand extends ViewCommand<SubscriptionView> {

        ShowSharedGroupsFetchingNetworkErrorCommand() {
            super("showSharedGroupsFetchingNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.showSharedGroupsFetchingNetworkError();
        }
    }

    /**
     * One-shot general error for shared groups.
     */
    public class ShowSharedGroupsFetchingErrorCommand extends ViewCommand<SubscriptionView> {

        ShowSharedGroupsFetchingErrorCommand() {
            super("showSharedGroupsFetchingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {

            view.showSharedGroupsFetchingError();
        }
    }

    /**
     * Holds the list reference given at construction, not a copy.
     */
    public class UpdateSharedGroupsListCommand extends ViewCommand<SubscriptionView> {

        public final List<SharedGroup> groups;

        UpdateSharedGroupsListCommand(List<SharedGroup> groups) {
            super("updateSharedGroupsList", OneExecutionStateStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.updateSharedGroupsList(UpdateSharedGroupsListCommand.this.groups);
        }
    }

    /**
     * One-shot network error for team members.
     */
    public class ShowTeamMembersFetchingNetworkErrorCommand extends ViewCommand<SubscriptionView> {

        ShowTeamMembersFetchingNetworkErrorCommand() {
            super("showTeamMembersFetchingNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.showTeamMembersFetchingNetworkError();
        }
    }

    /**
     * One-shot general error for team members.
     */
    public class ShowTeamMembersFetchingErrorCommand extends ViewCommand<SubscriptionView> {

        ShowTeamMembersFetchingErrorCommand() {
            super("showTeamMembersFetchingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.showTeamMembersFetchingError();
        }
    }

    /**
     * Delivered once, so a view that reattaches does not handle the same activity result twice.
     */
    public class BillingHandleActivityResultCommand extends ViewCommand<SubscriptionView> {

        public final int requestCode;

        public final int resultCode;

        public final Intent data;

        BillingHandleActivityResultCommand(int requestCode, int resultCode, Intent data) {
            super("billingHandleActivityResult", OneExecutionStateStrategy.class);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.billingHandleActivityResult(BillingHandleActivityResultCommand.this.requestCode, BillingHandleActivityResultCommand.this.resultCode, BillingHandleActivityResultCommand.this.data);
        }
    }

    /**
     * Argument-free one-shot command for the monthly purchase.
     */
    public class SubscribeMonthlyCommand extends ViewCommand<SubscriptionView> {

        SubscribeMonthlyCommand() {
            super("subscribeMonthly", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.subscribeMonthly();
        }
    }

    /**
     * Argument-free one-shot command for the yearly purchase.
     */
    public class SubscribeYearlyCommand extends ViewCommand<SubscriptionView> {

        SubscribeYearlyCommand() {
            super("subscribeYearly", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.subscribeYearly();
        }
    }

    /**
     * Kept in the queue and replayed to each newly attached view.
     */
    public class InitBillingHelperCommand extends ViewCommand<SubscriptionView> {

        InitBillingHelperCommand() {
            super("initBillingHelper", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.initBillingHelper();
        }
    }

    /**
     * Kept state: only the newest expired type stays queued.
     */
    public class InitExpiredTypeCommand extends ViewCommand<SubscriptionView> {

        public final String expiredType;

        InitExpiredTypeCommand(String expiredType) {
            super("initExpiredType", AddToEndSingleStrategy.class);
            this.expiredType = expiredType;
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.initExpiredType(InitExpiredTypeCommand.this.expiredType);
        }
    }

    /**
     * Kept in the queue, so each attaching view runs its view setup again.
     */
    public class InitViewsCommand extends ViewCommand<SubscriptionView> {

        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView  view) {
            view.initViews();
        }
    }
}
