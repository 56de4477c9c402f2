/*
 * Groups a trial controller, whose listener is set through setTrialListener, with the view it
 * reports outcomes to. Three single-method listeners cover restore, timer ticks and checkout.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

public interface TeamTrialContract {
    void showTrialDialog();
    void startTrial();
    void onTrialEnded();

    void setTrialListener(TeamTrialView listener);


    interface TeamTrialView {
        void finishWithSuccess();
        void showProgressView();
        void showOopsView();
        void showOfflineView();
        void finishWithFail();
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
