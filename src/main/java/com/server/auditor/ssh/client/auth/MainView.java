/*
 * Declares the callbacks a screen implements so other code can drive it: navigation, dialogs,
 * progress and loading states, list refresh, button enabling, messages, and two-factor and account
 * screens.
 */
package com.server.auditor.ssh.client.auth;

/**
 * It does not extend MvpView, so calls go straight to an implementation and no view state queues
 * or replays them.
 */
public interface MainView {
    void openSettings();

    void setSyncEnabled(boolean isEnabled);

    void openPurchaseScreen();

    void restartApp();

    void logout();

    void showDialog();

    void showPage(int position);

    void setVisible(boolean isVisible);

    void dismissDialog();

    void showInfo();

    void showEmptyView();

    void showConfirmation(String cloudName, String content, String argument);

    void showRetry();

    void enableButtons();

    void disableButtons();

    void setRefreshing(boolean refreshing);

    void refreshList();

    void showMessage(String message);

    void hideProgress();

    void showDialogProgress();

    void setLoading(boolean isLoading);

    void showActiveSubscription();

    void showNetworkError();

    void showDisableTwoFactorScreen();

    void showError(String errorMessage);

    void showSuccess();

    void hideDialog();

    void setColors(int enabledColor, int disabledColor);

    void navigateBack();

    void openHelp();

    void showEnableTwoFactorScreen();

    void openAccountManagement();

    void clearSession();

    void hideKeyboard();
}
