package com.server.auditor.ssh.client.pincode;

/**
 * Drives the PIN lock-out countdown shown by a PinView.
 */
public interface PinPresenter {

    interface PinView {
        void setRemainMax(int max);

        void showRemain(String remain);

        void setRemainProgress(int progress);

        void showMessage(String message);
    }

    void attachView(PinView view);
}
