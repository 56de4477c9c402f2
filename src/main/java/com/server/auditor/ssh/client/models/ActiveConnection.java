/*
 * Holds one terminal session's view of a connection. The constructor takes a deep copy of the
 * given Connection, so edits to this session's settings leave the stored connection untouched. It
 * adds mutable session state: status, error text, detected OS, command history, and host address
 * and port as text. All session fields are plain get/set pairs with no checks and no copying.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.os.OsModelMapper;
import com.server.auditor.ssh.client.shared.events.ConnectionStatus;

import java.util.List;

/**
 * A connection opened as a terminal session: a copy of the connection whose id is the session
 * id, with the session's state.
 */
public class ActiveConnection extends Connection {
    /**
     * Every new session starts as connecting; callers set each later status.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.connecting;
    private String errorMessage;
    private OsModelMapper.OsModelType osModelType;
    private List<String> historyCommands;
    private String metaHostAddress;
    private String metaPort;

    public ActiveConnection(Connection connection) {
        // Only Connection fields pass through the copy constructor. Even when the argument is
        // itself an ActiveConnection, its status, error and history are not carried over.
        super(connection.cloneConnection());
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public OsModelMapper.OsModelType getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(OsModelMapper.OsModelType osModelType) {
        this.osModelType = osModelType;
    }

    public List<String> getHistoryCommands() {
        return historyCommands;
    }

    public void setHistoryCommands(List<String> historyCommands) {
        this.historyCommands = historyCommands;
    }

    public String getMetaHostAddress() {
        return metaHostAddress;
    }

    public void setMetaHostAddress(String metaHostAddress) {
        this.metaHostAddress = metaHostAddress;
    }

    public String getMetaPort() {
        return metaPort;
    }

    public void setMetaPort(String metaPort) {
        this.metaPort = metaPort;
    }
}
