package com.server.auditor.ssh.client.app;

import timber.log.Timber;

/**
 * Sends the saved command history to the server. Sending is the synchronisation's part, which
 * is not built yet: until then the history stays in the local completions table.
 */
public class CommandHistorySender {
    public void startHistorySend() {
        Timber.d("Command history is kept locally until synchronisation is built");
    }
}
