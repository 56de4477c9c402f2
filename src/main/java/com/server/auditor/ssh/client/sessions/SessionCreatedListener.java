/*
 * Callbacks for a session connecting, disconnecting, and a failed connect attempt that is reported
 * by message id.
 */
package com.server.auditor.ssh.client.sessions;

import termcore.lib.terminal.session.common.model.AbstractSession;

public interface SessionCreatedListener {
    void onSessionConnected(AbstractSession<?> session);

    void onSessionDisconnected(AbstractSession<?> session);

    void onSessionConnectFailed(int messageId);
}
