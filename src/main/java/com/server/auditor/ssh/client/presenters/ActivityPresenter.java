/*
 * Pairs a presenter with an ActivityView. The presenter receives lifecycle calls, activity
 * results, new intents and back presses, and is given its view through setView. It drives that
 * view for toasts, messages, errors, confirmation dialogs, loading and progress states, starting
 * intents and closing.
 */
package com.server.auditor.ssh.client.presenters;

import android.content.Intent;

public interface ActivityPresenter {
    interface ActivityView {
        void showToast(String text);
        void showMessage(String text);
        void showError(String text, String btn, int nextActionId);
        void showConfirm(String text, String btn, int nextActionId, boolean terminate);
        void hideConfirm();
        void refreshView();
        void showLoading();
        void hideLoading();
        void closeView();
        void openIntent(Intent intent);
        void startActivityForResult(Intent intent, int requestCode);
        void finishView();
        void showProgress();
        void dismiss();
    }
    void setView(ActivityPresenter.ActivityView view);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
    void onCreate();
    void onRestart();
    void onStart();
    void onNewIntent(Intent intent);
    void onResume();
    void onPause();
    void onBackPressed();
    void onStop();
}
