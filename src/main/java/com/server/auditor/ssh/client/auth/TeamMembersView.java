/*
 * Extends the members-and-groups view with calls for a team screen. Buttons, text formatting and
 * an initialization without members and shared groups are replayed to views that attach later.
 * Navigation, opening a URL, the time request and the dialogs run only once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamMembersView extends GroupsAndMembersView {

    @OneExecution
    void closeExpiredTeamTrialScreen();

    @OneExecution
    void openAccountManagementPage(String url);

    @OneExecution
    void sendGetMoreTimeRequest();

    @AddToEndSingle
    void initViewsWithoutMembersAndSharedGroups();

    @OneExecution
    void showAccountScreen();

    @AddToEndSingle
    void initButtons();

    @AddToEndSingle
    void applyFormattingForTextViews();

    @OneExecution
    void showStayPremiumDialog();

    @OneExecution
    void showClientNotFoundDialog();

    @OneExecution
    void showCouldNotOpenDialog(String message);
}
