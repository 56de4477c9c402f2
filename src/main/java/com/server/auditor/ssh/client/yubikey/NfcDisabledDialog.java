/*
 * An alert showing the yubikey_nfc_disabled text; its OK button has no listener, so pressing it
 * only closes the dialog.
 */
package com.server.auditor.ssh.client.yubikey;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.server.auditor.ssh.client.R;

public class NfcDisabledDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.yubikey_nfc_disabled)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
