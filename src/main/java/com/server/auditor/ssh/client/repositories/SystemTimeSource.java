package com.server.auditor.ssh.client.repositories;

/**
 * Returns System.currentTimeMillis unchanged, in milliseconds since the Unix epoch.
 */
public final class SystemTimeSource {

    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
