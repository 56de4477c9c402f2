/*
 * Declares one-shot actions for an expired-trial screen: showing account fetching, moving to a
 * team or premium expired screen, or finishing.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TrialExpiredView extends MvpView {

    @OneExecution
    void showFetchingAccountScreen();

    @OneExecution
    void navigateToTeamTrialExpiredScreen(boolean animated);

    @OneExecution
    void finishScreen();

    @OneExecution
    void navigateToPremiumExpiredScreen(boolean animated);
}
