/*
 * Holds one path string, fixed at construction, which travels with its Connection whenever that
 * connection is serialized or cloned.
 */
package com.server.auditor.ssh.client.models.properties;

import java.io.Serializable;

/** The shell a local session runs. */
public class LocalProperties implements Serializable {
    private final String localPath;

    public LocalProperties(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
