/*
 * Mutable login and session settings for one SSH connection, reached through
 * Connection.getSafeSshProperties. Every field is serialized and deep-copied with the connection,
 * so the identity, key and proxy it points to must serialize as well.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import java.io.Serializable;

/** How an SSH connection logs in and what it asks of the server. */
public class SshProperties implements Serializable {
    private Long dbId;
    /**
     * Defaults to 22, the standard SSH port. The value is boxed, so setPort(null) leaves no port
     * at all.
     */
    private Integer port = 22;
    /**
     * Separate from the proxy's own Identity. Both are plain references, shared by any Connection
     * copy made with the protected copy constructor.
     */
    private Identity identity;
    private SshKeyDBModel sshKey;
    private Proxy proxy;
    /**
     * Boxed with a false default. isUseAgentForwarding returns the Boolean as stored, so it is
     * null only after setUseAgentForwarding(null).
     */
    private Boolean useAgentForwarding = false;
    /**
     * A primitive, so it is false until set and can never be null, unlike the boxed flag above.
     */
    private boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;
    private Integer hostChainSessionId;

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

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

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        this.sshKey = sshKey;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public Boolean isUseAgentForwarding() {
        return useAgentForwarding;
    }

    public void setUseAgentForwarding(Boolean useAgentForwarding) {
        this.useAgentForwarding = useAgentForwarding;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public void setUseMosh(boolean useMosh) {
        this.useMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    public Integer getHostChainSessionId() {
        return hostChainSessionId;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        this.hostChainSessionId = hostChainSessionId;
    }
}
