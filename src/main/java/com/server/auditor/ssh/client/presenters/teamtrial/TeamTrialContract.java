package com.server.auditor.ssh.client.presenters.teamtrial;

/**
 * Trial flow contract. The TeamTrialView given to setTrialListener receives the outcome events.
 */
public interface TeamTrialContract {
    void showTrialDialog();
    void startTrial();
    void onTrialEnded();

    void setTrialListener(TeamTrialView listener);


    interface TeamTrialView {
        void onSuccess();
        void onRetry();
        void onUpgradeClicked();
        void onTrialClosed();
        void onDismiss();
    }

    interface TrialRestoreListener {
        void onRestore();
    }

    interface TrialTimerListener {
        void onTimerTick();
    }

    interface TrialCheckoutListener {
        void onCheckout();
    }
}
