/*
 * Describes a host to connect to: its address, alias, type and charset, plus one settings object
 * per connection type. The ssh and telnet settings are created on first access. Whole objects are
 * copied by a Java-serialization round trip, and the same mechanism carries them through a Parcel,
 * so every field and everything it points to must be serializable. The protected copy constructor
 * shares the settings objects; ActiveConnection pairs it with a fresh clone.
 */
package com.server.auditor.ssh.client.models.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Where and how to connect: a host's address, its connection type and the type's settings. */
public class Connection implements BaseConnection, Parcelable, Serializable {
    private long id;
    private Long hostId;
    private String alias;
    private String host;
    private ConnectionType type;
    private String charset;
    private SshProperties sshProperties;
    private TelnetProperties telnetProperties;
    private LocalProperties localProperties;
    private SerialProperties serialProperties;

    public Connection(String host, ConnectionType type) {
        this.host = host;
        this.type = type;
    }

    /** A copy sharing the other's settings; the session copy (ActiveConnection) is built so. */
    protected Connection(Connection other) {
        id = other.id;
        hostId = other.hostId;
        alias = other.alias;
        host = other.host;
        type = other.type;
        charset = other.charset;
        // These are references, not copies, so a change made to these settings through either
        // object shows in the other.
        sshProperties = other.sshProperties;
        telnetProperties = other.telnetProperties;
        localProperties = other.localProperties;
        serialProperties = other.serialProperties;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getAlias() {
        // Falls back to the address when no alias is set: with alias null and host "db1" it gives
        // "db1". An empty alias is returned as is.
        return alias == null ? host : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public ConnectionType getType() {
        return type;
    }

    public void setType(ConnectionType type) {
        this.type = type;
    }

    public String getCharset() {
        return charset;
    }

    public SshProperties getSafeSshProperties() {
        // Creates and stores default settings on the first call, so this getter changes the
        // object, and from then on the settings are serialized with it. A new SshProperties starts
        // with port 22 and agent forwarding off.
        if (sshProperties == null) sshProperties = new SshProperties();
        return sshProperties;
    }

    public TelnetProperties getSafeTelnetProperties() {
        // Uses the same lazy creation as the ssh settings, but a new TelnetProperties has no port
        // and no identity.
        if (telnetProperties == null) telnetProperties = new TelnetProperties();
        return telnetProperties;
    }

    public LocalProperties getLocalProperties() {
        return localProperties;
    }

    public void setLocalProperties(LocalProperties localProperties) {
        this.localProperties = localProperties;
    }

    public SerialProperties getSerialProperties() {
        return serialProperties;
    }

    public void setSerialProperties(SerialProperties serialProperties) {
        this.serialProperties = serialProperties;
    }

    /** A deep copy, so that a retry may change it and leave this one as it was. */
    public Connection cloneConnection() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Serializes the runtime object, so a subclass such as ActiveConnection clones as that
            // subclass, with its own fields included.
            new ObjectOutputStream(bytes).writeObject(this);
            return (Connection) new ObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Unchecked, so callers need no try block. It is raised if any reachable object cannot
            // be serialized.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one Serializable value, which CREATOR below reads back and
        // casts.
        dest.writeSerializable(this);
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        public Connection createFromParcel(Parcel in) {
            return (Connection) in.readSerializable();
        }

        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}
