package com.valmenex.termius.libtermius;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Loads the SSH library for the Robolectric host: each SshClient's native methods run its own
 * NativeSshClient (stubs/android). Registered in robolectric.properties.
 */
@Implements(SshClient.class)
public class ShadowSshClient {
    private NativeSshClient client;

    @Implementation
    protected void init() {
        client = new NativeSshClient();
    }

    @Implementation
    protected void connect(SshClient.ISshOptions sshOptions) {
        client.connect(sshOptions);
    }

    @Implementation
    protected void shell(SshClient.IShellOptions shellOptions) {
        client.shell(shellOptions);
    }

    @Implementation
    protected void exec(SshClient.IExecOptions execOptions) {
        client.exec(execOptions);
    }

    @Implementation
    protected void portForwarding(int version, SshClient.IPortForwardingOptions portForwardingOptions) {
        client.portForwarding(version, portForwardingOptions);
    }

    @Implementation
    protected void close() {
        client.close();
    }
}
