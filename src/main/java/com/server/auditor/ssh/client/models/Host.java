package com.server.auditor.ssh.client.models;

/**
 * A place a session or file panel works on. So far only the local-directory form that the
 * directory picker hands on is built.
 */
public class Host {
    private final String localPath;

    public Host(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
