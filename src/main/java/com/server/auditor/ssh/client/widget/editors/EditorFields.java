package com.server.auditor.ssh.client.widget.editors;

import android.text.TextUtils;

/** Checks the editors share. */
final class EditorFields {
    private EditorFields() {
    }

    /** Empty (no default) or a TCP port number. */
    static boolean isPortValid(String port) {
        if (TextUtils.isEmpty(port)) return true;
        try {
            int value = Integer.parseInt(port);
            return value >= 1 && value <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
