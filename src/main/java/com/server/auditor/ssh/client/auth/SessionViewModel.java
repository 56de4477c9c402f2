/*
 * Declares what a session or account screen calls on its backing model: lifecycle hooks, click
 * handlers for sync, reload, import, subscription and account actions, and a LiveData of account
 * status for the screen to observe. setListener hands the model a MainView.
 */
package com.server.auditor.ssh.client.auth;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.models.AccountStatus;

public interface SessionViewModel {

    /**
     * Account status is exposed as LiveData, so the screen observes changes instead of asking for
     * them.
     */
    LiveData<AccountStatus> getUserAccount();

    void onCreateView();

    void onSyncNowClicked();

    void onReloadAllClicked();

    void onImportAwsClicked();

    void onTeamTrialExpiredManagePlanClicked();

    void onResume();

    void onBillingFlagChanged(boolean loading);

    void onSubscribeButtonsShown();

    void showContent();

    void onMonthlySubscriptionClicked();

    void onYearlySubscriptionClicked();

    void onReloadCheckboxChecked();

    void selectAll();

    void onChangePasswordClicked();

    void onTwoFactorClicked();

    void onCreate();

    void onReloadConfirmed(boolean enabled);

    void onLogoutClicked();

    void onVerifyEmailClicked();

    void onChangeUsernameClicked();

    void connect();

    void onServiceCallback(int width, Bundle bundle);

    void onRestoreSubscriptionClicked();

    void setListener(MainView listener);

    void onManageTeamSubscriptionClicked();

    void onLinkToAccountClicked();

    void onManageTeamPlanClicked();
}
