/*
 * Holds a port and an agent-forwarding flag, and builds a fresh SshProperties from them on each
 * call of convertToSshConfig.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.models.properties.SshProperties;

/** A stored SSH config: the defaults a group gives its hosts. */
public class SshConfigDBModel {
    private final Integer port;
    private final boolean agentForwarding;

    public SshConfigDBModel(Integer port, boolean agentForwarding) {
        this.port = port;
        this.agentForwarding = agentForwarding;
    }

    public SshProperties convertToSshConfig() {
        SshProperties properties = new SshProperties();
        // The port is boxed and may be null; it is passed on unchanged.
        properties.setPort(port);
        properties.setUseAgentForwarding(agentForwarding);
        return properties;
    }
}
