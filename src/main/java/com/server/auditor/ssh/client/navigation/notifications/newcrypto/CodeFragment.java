/*
 * Drives one screen of the new-encryption flow as a passive view. The activity-scoped
 * NewCryptoViewModel receives text changes and clicks, and calls back the view methods here to set
 * texts, warnings, button states and the title. One status line does double duty: it shows the
 * code-sending state and acts as the resend button, and a wrong-code message can cover it.
 * sendingStatus and codeErrorShown keep those two apart. show hides any line given empty text, and
 * the listeners are attached only on the first showContent call.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.nulabinc.zxcvbn.Strength;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.utils.FormattingKt;

import java.nio.charset.StandardCharsets;

/**
 * The code e-mailed to the account and the new encryption passphrase, with its strength and a
 * check against known breaches; the enable button moves the account to the new encryption.
 */
public final class CodeFragment extends Fragment implements CryptoPresenter.CodeView, CryptoPresenter.PasswordView {

    /**
     * It comes from the activity's ViewModelProvider, so it is shared with the activity's other
     * fragments and survives a rotation. It is null until onViewCreated.
     */
    private NewCryptoViewModel presenter;
    /** What the status line says about sending the code; a wrong code's message covers it until the user acts. */
    private String sendingStatus = "";
    /**
     * This is true while the status line shows the wrong-code count. Statuses that arrive
     * meanwhile wait in sendingStatus.
     */
    private boolean codeErrorShown;
    /**
     * This holds the title in place before setTitleText replaced it, for onPasswordConfirmed to
     * put back. It is null until setTitleText runs.
     */
    private CharSequence screenTitle;

    public CodeFragment() {
        super(R.layout.new_crypto_code_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Both view roles are attached on every new view, so the view model always talks to the
        // current one.
        presenter = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        presenter.attachCodeView(this);
        presenter.attachPasswordView(this);
    }

    /**
     * requireView throws IllegalStateException when the fragment has no view, so every view method
     * here must run between onViewCreated and onDestroyView.
     */
    private TextView text(int id) {
        return requireView().findViewById(id);
    }

    private void show(int id, String text) {
        TextView view = text(id);
        view.setText(text);
        // Empty text collapses the line to GONE, so passing "" is how callers hide it.
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showSendingStatus(String status) {
        sendingStatus = status;
        // For example, if a countdown arrives while a wrong-code message is up, the countdown is
        // stored but not shown, and dismissCodeError shows it later.
        if (!codeErrorShown) show(ViewIds.sending_code_status, status);
    }

    /** The user edits the code or asks for another one: the wrong code's message gives way. */
    private void dismissCodeError() {
        if (codeErrorShown) show(ViewIds.sending_code_status, sendingStatus);
        // The flag is cleared after the check, so the stored status is restored once. With no
        // error shown, the line is left alone.
        codeErrorShown = false;
    }

    /**
     * The empty bodies let each watcher below override only afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void showContent() {
        // The enable button gets its listener last in this method, so having one marks the
        // listeners as attached. Without this check, repeated calls would stack text watchers and
        // each keystroke would reach the view model several times.
        if (text(ViewIds.enable_new_crypto_button).hasOnClickListeners()) return;
        text(ViewIds.enter_verification_code_field).addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit to the code field clears a wrong-code message first, then hands the
                // full text to the view model.
                dismissCodeError();
                presenter.onPasswordChanged(s.toString());
                presenter.onCodeChanged(s.toString());
            }
        });
        text(ViewIds.passphrase_input_field).addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The passphrase becomes UTF-8 bytes, goes through CryptoUtils.toHex, and that
                // text becomes UTF-8 bytes again. The view model receives bytes, never the typed
                // string.
                byte[] utf8 = s.toString().getBytes(StandardCharsets.UTF_8);
                presenter.onEncodedPasswordChanged(CryptoUtils.toHex(utf8).getBytes(StandardCharsets.UTF_8));
            }
        });
        text(ViewIds.check_password_hibp_events).setOnClickListener(v -> presenter.onHibpCheckClick());
        text(ViewIds.enable_new_crypto_button).setOnClickListener(v -> presenter.onContinueWithNewPassword());
        // The status line doubles as the resend control. enableSubmit, disableSubmit and
        // onResendCode set whether it takes clicks.
        text(ViewIds.sending_code_status).setOnClickListener(v -> {
            dismissCodeError();
            presenter.onResendClicked();
        });
        text(ViewIds.back_button).setOnClickListener(v -> presenter.onBackClicked());
    }

    /** The code and a strong enough passphrase are there. */
    @Override
    public void onResetPassword() {
        text(ViewIds.enable_new_crypto_button).setEnabled(true);
    }

    @Override
    public void onCodeResent() {
        // A new code is on its way, so the button stays off until the view model turns it back on.
        text(ViewIds.enable_new_crypto_button).setEnabled(false);
    }

    /** A failed attempt may be made again. */
    @Override
    public void onSuccess() {
        text(ViewIds.enable_new_crypto_button).setEnabled(true);
    }

    @Override
    public void onPositive() {
        // This runs the enable button's listener from showContent, which calls
        // onContinueWithNewPassword. Before showContent there is no listener and nothing happens.
        text(ViewIds.enable_new_crypto_button).performClick();
    }

    @Override
    public void enableSubmit() {
        // Enabling the status line is what allows resend clicks; disableSubmit blocks them.
        text(ViewIds.sending_code_status).setEnabled(true);
    }

    @Override
    public void disableSubmit() {
        text(ViewIds.sending_code_status).setEnabled(false);
    }

    @Override
    public void onConfirmClicked() {
        // This goes through showSendingStatus so that onResendCode can later recognise this exact
        // text.
        showSendingStatus(getString(R.string.new_crypto_sending_code));
    }

    /** Sending is over: unless an error says why, the code may be asked for again. */
    @Override
    public void onResendCode() {
        text(ViewIds.sending_code_status).setEnabled(true);
        // An empty status or the sending text becomes the resend text. An error message or a
        // countdown text matches neither and stays.
        if (sendingStatus.isEmpty() || sendingStatus.equals(getString(R.string.new_crypto_sending_code))) {
            showSendingStatus(getString(R.string.new_crypto_resend_code));
        }
    }

    @Override
    public void clearPassword() {
        // An empty status hides the line, unless a wrong-code message is covering it.
        showSendingStatus("");
    }

    @Override
    public void showSendingError(String message) {
        showSendingStatus(message);
    }

    @Override
    public void showCountdown(int seconds) {
        // Each countdown tick replaces the stored status, so the newest value is the one restored
        // after a wrong-code message.
        showSendingStatus(getString(R.string.new_crypto_resend_in, FormattingKt.formatAsMmSs(seconds)));
    }

    @Override
    public void showWrongCodeAttempts(int attempts) {
        // The flag is set before showing, so later statuses are held back until dismissCodeError.
        codeErrorShown = true;
        // attempts is both the plural quantity and the format argument, so one attempt and several
        // pick different wordings.
        show(ViewIds.sending_code_status, getResources().getQuantityString(R.plurals.new_crypto_invalid_code, attempts, attempts));
    }

    @Override
    public void showCode(String code) {
        EditText codeField = (EditText) text(ViewIds.enter_verification_code_field);
        // setText would fire the code watcher, which calls dismissCodeError and the view model
        // again. Skipping equal text keeps the view model's echo of the user's own input from
        // looping or from clearing a wrong-code message.
        if (!codeField.getText().toString().equals(code)) codeField.setText(code);
    }

    /**
     * zxcvbn scores run from 0 to 4 and go straight in as progress, so how full the bar gets
     * depends on the bar's maximum.
     */
    @Override
    public void showStrength(Strength strength) {
        ((ProgressBar) requireView().findViewById(ViewIds.password_strength_bar)).setProgress(strength.getScore());
    }

    /**
     * These five methods all write to one warning line, so the last call wins and an empty string
     * hides the line.
     */
    @Override
    public void showPasswordWarning(String warning) {
        show(ViewIds.password_strength_warning, warning);
    }

    @Override
    public void showWarning(String warning) {
        show(ViewIds.password_strength_warning, warning);
    }

    @Override
    public void showPasswordError(String error) {
        show(ViewIds.password_strength_warning, error);
    }

    @Override
    public void showPasswordInfo(String info) {
        show(ViewIds.password_strength_warning, info);
    }

    @Override
    public void showNormalizedCode(String normalizedCode) {
        show(ViewIds.password_strength_warning, normalizedCode);
    }

    /**
     * This and setPassphraseHint both set the passphrase field's hint, and whichever runs last
     * wins.
     */
    @Override
    public void showHint(String hint) {
        text(ViewIds.passphrase_input_field).setHint(hint);
    }

    @Override
    public void onShowHelp() {
        show(ViewIds.password_strength_warning, getString(R.string.new_crypto_code_and_passphrase_needed));
    }

    /** Earlier warnings no longer hold. */
    @Override
    public void showDialog() {
        show(ViewIds.password_strength_warning, "");
    }

    @Override
    public void showCodeInput() {
        // This and showStrengthHint share the breach-check status line: this one shows the
        // checking text, and showStrengthHint hides the line.
        show(ViewIds.hibp_checking_status, getString(R.string.checking_if_passphrase_was_compromised));
    }

    @Override
    public void showStrengthHint() {
        show(ViewIds.hibp_checking_status, "");
    }

    @Override
    public void setHibpCheckingText(String statusText) {
        // Unlike show, this leaves visibility alone, so text set while the line is hidden stays
        // hidden.
        text(ViewIds.hibp_checking_status).setText(statusText);
    }

    @Override
    public void setHibpCheckButtonText(String buttonText) {
        text(ViewIds.check_password_hibp_events).setText(buttonText);
    }

    @Override
    public void setTitle(String title) {
        text(ViewIds.title).setText(title);
    }

    @Override
    public void setTitleText(String title) {
        // The current title is saved before it is replaced. A second call before
        // onPasswordConfirmed saves the first call's title instead, and setTitle saves nothing.
        screenTitle = text(ViewIds.title).getText();
        text(ViewIds.title).setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        text(ViewIds.subtitle).setText(subtitle);
    }

    @Override
    public void setStrengthBarLabel(String label) {
        requireView().findViewById(ViewIds.password_strength_bar).setContentDescription(label);
    }

    @Override
    public void setPassphraseHint(String hint) {
        text(ViewIds.passphrase_input_field).setHint(hint);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The root view's window token identifies the window, and flags 0 asks for no special hide
        // behaviour.
        manager.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
    }

    /** This screen shows no e-mail. */
    @Override
    public void setEmail(String email) {
    }

    // Steps of the flow that change nothing on this screen.
    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onEditPassword() {
    }

    @Override
    public void onFailure() {
    }

    /** Enabling failed: its title and the passphrase check it ran no longer hold. */
    @Override
    public void onPasswordConfirmed() {
        // The title is put back only if setTitleText ran, and the breach-check line is hidden
        // through show with empty text.
        if (screenTitle != null) text(ViewIds.title).setText(screenTitle);
        show(ViewIds.hibp_checking_status, "");
    }

    @Override
    public void onPasswordEntered() {
    }

    @Override
    public void onPasswordValid() {
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onSubmitCode() {
    }

    @Override
    public void onSubmitPassword() {
    }

    @Override
    public void onHidePassword() {
    }

    @Override
    public void onShowPassword() {
    }

    @Override
    public void showResendTimer() {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onNext() {
    }
}
