package com.server.auditor.ssh.client.auth;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.models.AccountStatus;

public interface SessionViewModel {

    /**
     * Exposed as LiveData, so an observer gets the latest status when it starts observing, and
     * only while its lifecycle is active.
     */
    LiveData<AccountStatus> getAccountStatus();

    void showEmptyState();

    void hideEmptyState();

    void clearSelection();

    void refreshList();

    void onBackPressed();

    void onResume();

    void setLoading(boolean loading);

    void dismissDialog();

    void showContent();

    void onPause();

    void cancelSync();

    void startSync();

    void selectAll();

    void showError();

    void reset();

    void onCreate();

    void setEnabled(boolean enabled);

    void saveState();

    void restoreState();

    void validate();

    void connect();

    void onServiceCallback(int width, Bundle bundle);

    void disconnect();

    void setListener(MainView listener);

    void showProgress();

    void hideProgress();

    void close();
}
