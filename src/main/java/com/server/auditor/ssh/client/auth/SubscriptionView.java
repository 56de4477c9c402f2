/*
 * Defines what a presenter can tell the subscription screen to do: show prices, headers and
 * slides, switch pages, confirm plan changes, handle billing results, list team members and shared
 * groups, and finish. The Moxy annotation on each method sets whether SubscriptionViewState
 * replays it to a view that attaches later. AddToEndSingle methods hold lasting screen state and
 * are kept. OneExecution methods are one-time actions that are delivered once.
 */
package com.server.auditor.ssh.client.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SubscriptionView extends MvpView {

    /**
     * The dialog is one-time, so a view that attaches after it was delivered does not show it
     * again.
     */
    @OneExecution
    void showSwitchToPremiumYearlyConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);

    @OneExecution
    void billingHandleActivityResult(int requestCode, int resultCode, Intent data);

    @OneExecution
    void showSharedGroupsFetchingError();

    @AddToEndSingle
    void initSlides(ArrayList<Integer> slides);

    @OneExecution
    void showTeamMembersFetchingNetworkError();

    @OneExecution
    void updateShowBasicPlan(boolean basicPlan);

    @AddToEndSingle
    void initExpiredType(String expiredType);

    @OneExecution
    void startDowngradeToFree(int type);

    @AddToEndSingle
    void initBillingHelper();

    @AddToEndSingle
    void initViews();

    @OneExecution
    void switchCurrentPage(int page, boolean animated);

    @AddToEndSingle
    void replacePurchaseToRestoreButton();

    @OneExecution
    void showSwitchToPremiumMonthlyConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);

    @OneExecution
    void showSwitchToBasicConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);

    @AddToEndSingle
    void updateHeaderTitleText(String text);

    @OneExecution
    void finishWithSuccess();

    @OneExecution
    void showSharedGroupsFetchingNetworkError();

    @OneExecution
    void updateSharedGroupsList(List<SharedGroup> groups);

    @AddToEndSingle
    void updatePriceTexts(String priceMonthly, String priceYearly, String priceYearlyMonthly, String discountYearly, String discountMonthly);

    @OneExecution
    void showTeamMembersFetchingError();

    @OneExecution
    void subscribeYearly();

    @OneExecution
    void finishWithFail();

    @OneExecution
    void subscribeMonthly();

    @OneExecution
    void updateTeamMembersList(List<TeamMember> members);

    /**
     * Static helper for callers that leave out arguments of switchCurrentPage; mask records which
     * arguments were left out.
     */
    final class DefaultImpls {
        public static void switchCurrentPage(SubscriptionView view, int page, boolean animated, int mask, Object handler) {
            if (handler != null) {
                // A non-null handler is rejected, so only the plain call path is supported.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: switchCurrentPage");
            } else {
                // Bit value 2 marks the second argument, animated, as omitted, which makes it
                // true. With mask 2 and animated false the page still switches with animation,
                // while mask 0 keeps false.
                if ((mask & 2) != 0) {
                    animated = true;
                }

                view.switchCurrentPage(page, animated);
            }
        }
    }
}
