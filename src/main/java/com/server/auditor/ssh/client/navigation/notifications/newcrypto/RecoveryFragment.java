/*
 * Drives the passphrase screen. The fragment registers with the activity-scoped view model, which
 * sets the texts, enables or disables continue, shows or hides the progress and the message line,
 * and calls showContent to wire the buttons. On continue, the typed passphrase is encoded and
 * handed over, the progress is shown, and the view model is told to go on. Every view call goes
 * through requireView, so a callback after the view is destroyed throws IllegalStateException.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.crypto.CryptoUtils;

import java.nio.charset.StandardCharsets;

/** Asks for the encryption passphrase the account already has, and goes on with it. */
public final class RecoveryFragment extends Fragment implements CryptoPresenter.RecoveryView {

    private NewCryptoViewModel presenter;

    public RecoveryFragment() {
        super(R.layout.new_crypto_recovery_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        presenter = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        presenter.attachRecoveryView(this);
    }

    private TextView text(int id) {
        // findViewById is generic, so the result is cast to TextView here. The buttons are read
        // through this method too, so they must be TextView subclasses.
        return requireView().findViewById(id);
    }

    private void visible(int id, boolean visible) {
        requireView().findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showContent() {
        text(ViewIds.continue_button).setOnClickListener(v -> {
            String passphrase = text(ViewIds.passphrase_input_field).getText().toString();
            // The typed text becomes UTF-8 bytes (a passphrase of "é" gives two bytes), goes
            // through CryptoUtils.toHex, and the resulting string becomes UTF-8 bytes again. Only
            // this byte array reaches the view model, never the typed string.
            presenter.onEncodedPasswordChanged(CryptoUtils.toHex(passphrase.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            // The encoded value is passed in and the progress is shown before
            // onContinueWithPassword runs, so the spinner is already up when the view model goes
            // on.
            showLoading();
            presenter.onContinueWithPassword();
        });
        text(ViewIds.forgot_passphrase_button).setOnClickListener(v -> presenter.onResetPasswordClick());
    }

    @Override
    public void showLoading() {
        visible(ViewIds.progress, true);
    }

    @Override
    public void hideLoading() {
        visible(ViewIds.progress, false);
    }

    /** A submission has ended. */
    @Override
    public void onSubmit() {
        visible(ViewIds.progress, false);
    }

    /** A passphrase has been typed: it may be sent. */
    @Override
    public void showProgress() {
        text(ViewIds.continue_button).setEnabled(true);
    }

    @Override
    public void hideProgress() {
        // Both this method and reset leave continue disabled until showProgress enables it again.
        text(ViewIds.continue_button).setEnabled(false);
    }

    @Override
    public void reset() {
        text(ViewIds.continue_button).setEnabled(false);
    }

    @Override
    public void clearInput() {
        ((EditText) text(ViewIds.passphrase_input_field)).setText("");
    }

    @Override
    public void showMessage(String message) {
        text(ViewIds.message).setText(message);
        visible(ViewIds.message, true);
    }

    @Override
    public void showError() {
        // Only reveals the line; its text is whatever showMessage last set, or the layout's own
        // text.
        visible(ViewIds.message, true);
    }

    @Override
    public void hideMessage() {
        visible(ViewIds.message, false);
    }

    @Override
    public void setTitle(String title) {
        text(ViewIds.title).setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        text(ViewIds.subtitle).setText(subtitle);
    }

    @Override
    public void setForgotPassphraseButtonText(String buttonText) {
        text(ViewIds.forgot_passphrase_button).setText(buttonText);
    }

    @Override
    public void setPassphraseHint(String hint) {
        text(ViewIds.passphrase_input_field).setHint(hint);
    }

    /** This screen shows no e-mail. */
    @Override
    public void setEmail(String email) {
    }

    // Steps of the flow that change nothing on this screen.
    @Override
    public void showDone() {
    }

    @Override
    public void onAccept() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onNext() {
    }
}
