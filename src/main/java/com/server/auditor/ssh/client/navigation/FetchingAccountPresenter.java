package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

/** The fetching-account steps: the account's access token, the request, and its failure. */
public interface FetchingAccountPresenter {

    interface View {
        void showAccessTokenStep();

        void showProgressStep();

        void observeAccessToken(LiveData<String> liveData);

        void showErrorStep();

        void finishWithSuccess();

        void finishWithCancel();
    }

    void attachView(View view);

    void onAccessTokenReceived(String accessToken);

    void handleBackPress();
}
