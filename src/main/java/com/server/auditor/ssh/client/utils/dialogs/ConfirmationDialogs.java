package com.server.auditor.ssh.client.utils.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;

/** Dialogs that ask the user to confirm an action; both buttons go to the listener. */
public final class ConfirmationDialogs {
    private ConfirmationDialogs() {
    }

    public static void showSaveConfirmation(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.save_confirmation_message)
                .setPositiveButton(R.string.save_title, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }
}
