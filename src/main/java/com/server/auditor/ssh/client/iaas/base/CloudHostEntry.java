package com.server.auditor.ssh.client.iaas.base;

import java.util.List;

/** One host found at a cloud provider, to be imported: its label, address and own tags. */
public class CloudHostEntry {
    private final String label;
    private final String address;
    private final List<String> tags;

    public CloudHostEntry(String label, String address, List<String> tags) {
        this.label = label;
        this.address = address;
        this.tags = tags;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getTags() {
        return tags;
    }
}
