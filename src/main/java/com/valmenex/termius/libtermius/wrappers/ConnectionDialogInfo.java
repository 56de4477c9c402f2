/*
 * An immutable bundle of one prompt's data in public final fields: the connection, its session id
 * and jump host chain, the action and message text, two flags, and the ResultReceiver that takes
 * the answer.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.os.ResultReceiver;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.terminal.transport.ssh.HostAppModel;

/** What one connection prompt shows and where its answer goes. */
public class ConnectionDialogInfo {
    public final Connection connection;
    public final int sessionId;
    public final HostAppModel hostAppModel;
    public final String action;
    public final String message;
    public final boolean isTerminalSession;
    public final boolean isNested;
    public final ResultReceiver resultReceiver;

    public ConnectionDialogInfo(Connection connection, int sessionId, HostAppModel hostAppModel, String action,
                                String message, boolean isTerminalSession, boolean isNested,
                                ResultReceiver resultReceiver) {
        this.connection = connection;
        this.sessionId = sessionId;
        this.hostAppModel = hostAppModel;
        this.action = action;
        this.message = message;
        this.isTerminalSession = isTerminalSession;
        this.isNested = isNested;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public String toString() {
        // Shows only action and sessionId, so logging it leaves out the connection, the message
        // and the receiver.
        return "ConnectionDialogInfo{action=" + action + ", sessionId=" + sessionId + "}";
    }
}
