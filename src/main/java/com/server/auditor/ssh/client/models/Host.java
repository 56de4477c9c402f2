package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;

/**
 * A place a session or file panel works on: a stored host, or the local directory that the
 * directory picker hands on.
 */
public class Host {
    private final String localPath;
    private long id;
    private String alias;
    private String host;
    private ConnectionType type = ConnectionType.local;
    private String osModelType;
    private SerialProperties serialProperties;

    public Host(String localPath) {
        this.localPath = localPath;
    }

    public Host(long id, String alias, String host, ConnectionType type, String osModelType) {
        this(null);
        this.id = id;
        this.alias = alias;
        this.host = host;
        this.type = type;
        this.osModelType = osModelType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getHost() {
        return host;
    }

    public ConnectionType getType() {
        return type;
    }

    public String getOsModelType() {
        return osModelType;
    }

    /** The USB device and line settings of a serial host. */
    public SerialProperties getSerialProperties() {
        return serialProperties;
    }

    public void setSerialProperties(SerialProperties serialProperties) {
        this.serialProperties = serialProperties;
    }
}
