/*
 * Inflates one prompt layout into the activity. For each kind of prompt it sets the title, message
 * and needed parts through show(), then binds OK and Cancel to the given listener. Text prompts
 * hand the password field's text to the listener, and the user-name prompt hands a new Identity
 * made from both fields. The dialog info gives the message and, for the logs and YubiKey checks,
 * the action, so it must be set before showErrorLogs, which reads its action without a null check.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;

import java.util.ArrayList;
import java.util.Locale;

/** The views of the connection prompts: one layout whose parts each prompt shows or hides. */
public class KeyboardInteractiveRequestViewManager {
    private final Activity activity;
    private final TextView title;
    private final TextView message;
    private final View connectionTypes;
    private final EditText username;
    private final EditText password;
    private final View progress;
    private final Button positive;
    private final Button cancel;
    /**
     * Null until setDialogInfo is called; until then, dialogMessage() gives an empty message.
     */
    private ConnectionDialogInfo dialogInfo;

    public KeyboardInteractiveRequestViewManager(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        // Inflated with no parent and set as the activity's whole content, so the lookups below
        // search this root.
        View root = inflater.inflate(R.layout.keyboard_interactive_request_layout, null);
        activity.setContentView(root);
        title = root.findViewById(R.id.title);
        message = root.findViewById(R.id.message);
        connectionTypes = root.findViewById(R.id.connection_type_layout);
        username = root.findViewById(R.id.username_edit_text);
        password = root.findViewById(R.id.password_edit_text);
        progress = root.findViewById(R.id.progress);
        positive = root.findViewById(R.id.positive_button);
        cancel = root.findViewById(R.id.cancel_button);
    }

    public void setDialogInfo(ConnectionDialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    /** Shows the parts named, with the title and message, and hides the rest. */
    private void show(int titleRes, String text, boolean types, boolean user, boolean pass, boolean busy,
                      Integer positiveRes, int cancelRes) {
        // Each call sets every part, so a prompt keeps nothing from the one shown before, and the
        // password field is always emptied.
        title.setText(titleRes);
        message.setText(text);
        // A null or empty text hides the message. For example, showConnected passes "" and shows
        // only its title and Close.
        message.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        connectionTypes.setVisibility(types ? View.VISIBLE : View.GONE);
        username.setVisibility(user ? View.VISIBLE : View.GONE);
        password.setVisibility(pass ? View.VISIBLE : View.GONE);
        password.setText("");
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        // A null positiveRes hides the positive button and leaves its old text; show() always
        // leaves Cancel visible.
        positive.setVisibility(positiveRes == null ? View.GONE : View.VISIBLE);
        if (positiveRes != null) positive.setText(positiveRes);
        cancel.setText(cancelRes);
        cancel.setVisibility(View.VISIBLE);
    }

    private String dialogMessage() {
        // Empty when no dialog info is set, which hides the message line in show().
        return dialogInfo == null ? "" : dialogInfo.message;
    }

    /**
     * Both buttons are bound again for each prompt, replacing the click handlers of the previous
     * one.
     */
    private <T> void buttons(KeyboardInteractiveRequestActivity.ButtonClickListener<T> listener, T data) {
        positive.setOnClickListener(v -> listener.onPositiveClick(data));
        cancel.setOnClickListener(v -> listener.onNegativeClick());
    }

    private void textButtons(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        // The text is read when the button is clicked, so the listener gets what was typed or a
        // YubiKey code placed there.
        positive.setOnClickListener(v -> listener.onPositiveClick(password.getText().toString()));
        cancel.setOnClickListener(v -> listener.onNegativeClick());
    }

    public void showConnected() {
        show(R.string.prompt_connected, "", false, false, false, false, null, R.string.prompt_close);
    }

    public void showProgress(KeyboardInteractiveRequestActivity.ButtonClickListener<Void> listener) {
        show(R.string.prompt_connecting, "", false, false, false, true, null, android.R.string.cancel);
        buttons(listener, null);
    }

    public void showConnectionType(View.OnClickListener listener) {
        show(R.string.prompt_connection_type_title, "", true, false, false, false, null, android.R.string.cancel);
        // The three type rows share one listener, which is passed the clicked row. Cancel here
        // acts as the Back key.
        activity.findViewById(R.id.ssh_layout).setOnClickListener(listener);
        activity.findViewById(R.id.mosh_layout).setOnClickListener(listener);
        activity.findViewById(R.id.telnet_layout).setOnClickListener(listener);
        cancel.setOnClickListener(v -> activity.onBackPressed());
    }

    /** The connection-type choice is made: Cancel no longer leaves the prompt. */
    public void dismissCancelListener() {
        // Cancel stays visible, but a click on it now does nothing.
        cancel.setOnClickListener(null);
    }

    /** The failure, with "Show logs"; or the logs it asked for, which only close. */
    public void showErrorLogs(KeyboardInteractiveRequestActivity.ButtonClickListener<Void> listener) {
        boolean logs = KeyboardInteractiveRequestActivity.ACTION_SHOW_CONNECTION_LOGS.equals(dialogInfo.action);
        // On a failure, Close is the positive button and Show logs the cancel one. The logs prompt
        // hides Show logs, leaving only Close.
        show(logs ? R.string.prompt_logs_title : R.string.prompt_failed_title, dialogMessage(), false, false, false,
                false, R.string.prompt_close, R.string.prompt_show_logs);
        if (logs) cancel.setVisibility(View.GONE);
        buttons(listener, null);
    }

    public void showPromptYesNo(KeyboardInteractiveRequestActivity.ButtonClickListener<Void> listener) {
        show(R.string.prompt_yes_no_title, dialogMessage(), false, false, false, false,
                R.string.prompt_yes, R.string.prompt_no);
        buttons(listener, null);
    }

    public void showPromptPassword(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        show(R.string.prompt_password_title, dialogMessage(), false, false, true, false,
                android.R.string.ok, android.R.string.cancel);
        // Apart from the title, the hint is what tells this prompt from the passphrase prompt.
        password.setHint(R.string.prompt_password);
        textButtons(listener);
    }

    public void showPromptPassphrase(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        show(R.string.prompt_passphrase_title, dialogMessage(), false, false, true, false,
                android.R.string.ok, android.R.string.cancel);
        password.setHint(R.string.prompt_passphrase);
        textButtons(listener);
    }

    public void showKeyboardInteractive(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        show(R.string.prompt_keyboard_interactive_title, dialogMessage(), false, false, true, false,
                android.R.string.ok, android.R.string.cancel);
        textButtons(listener);
    }

    public void showPromptUsername(KeyboardInteractiveRequestActivity.ButtonClickListener<Parcelable> listener) {
        show(R.string.prompt_username_title, dialogMessage(), false, true, true, false,
                android.R.string.ok, android.R.string.cancel);
        // User name and password are read at click time into a new Identity, which is passed on as
        // a Parcelable.
        positive.setOnClickListener(v -> listener.onPositiveClick(
                new Identity(username.getText().toString(), password.getText().toString())));
        cancel.setOnClickListener(v -> listener.onNegativeClick());
    }

    /** A keyboard-interactive prompt that asks for a YubiKey's code, as PAM's YubiKey module does. */
    public boolean isPAMYubikey() {
        // True only for a keyboard-interactive action whose message names a YubiKey in any letter
        // case, e.g. "YubiKey for user:". With no dialog info it is false.
        return dialogInfo != null && KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE.equals(dialogInfo.action)
                && dialogMessage().toLowerCase(Locale.ROOT).contains("yubikey");
    }

    public void applyCodeFromYubiKey(String code) {
        // Only fills the password field; the user still confirms with OK.
        password.setText(code);
    }

    public void showYubiKeysRecyclerView(ArrayList<YubiKeyCode> codes) {
        // Issuers are listed in the same order as codes, so the tapped index picks the matching
        // code.
        String[] issuers = new String[codes.size()];
        for (int i = 0; i < issuers.length; i++) issuers[i] = codes.get(i).getIssuer();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.yubikey_pick_code)
                .setItems(issuers, (dialog, which) -> applyCodeFromYubiKey(codes.get(which).getCode()))
                .show();
    }

    public void showRealLetters() {
        // Shows typed characters as plain text; stayPointsInsteadLetters masks them again. Each
        // one replaces the whole input type.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public void stayPointsInsteadLetters() {
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void hideKeyboard(boolean isCanceledByUser, boolean isTerminalSession) {
        // Hides the soft keyboard for the window that holds the password field.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(password.getWindowToken(), 0);
    }
}
