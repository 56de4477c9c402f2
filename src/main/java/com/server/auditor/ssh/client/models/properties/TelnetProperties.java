/*
 * Port and login for a telnet connection. Unlike the ssh settings, both start null, so a fresh
 * object from getSafeTelnetProperties has no port until one is set.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;

import java.io.Serializable;

public class TelnetProperties implements Serializable {
    private Integer port;
    private Identity identity;

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
