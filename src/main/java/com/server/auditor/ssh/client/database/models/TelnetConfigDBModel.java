package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/** A stored Telnet config: the defaults a group gives its hosts. */
public class TelnetConfigDBModel {
    private final Integer port;

    public TelnetConfigDBModel(Integer port) {
        this.port = port;
    }

    public TelnetProperties convertToTelnetConfig() {
        TelnetProperties properties = new TelnetProperties();
        properties.setPort(port);
        return properties;
    }
}
