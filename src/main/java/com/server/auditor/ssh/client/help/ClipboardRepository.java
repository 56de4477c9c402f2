/*
 * Wraps clipboard access for one Context: getClipboardManager looks up the system clipboard
 * service on each call, and createClipData builds a labelled plain-text clip for it.
 */
package com.server.auditor.ssh.client.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The system clipboard. */
public class ClipboardRepository {
    private final Context context;

    public ClipboardRepository(Context context) {
        this.context = context;
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ClipData createClipData(String label, String text) {
        return ClipData.newPlainText(label, text);
    }
}
