/*
 * Carries one group between the database and its callers: the columns GroupDBAdapter stores
 * (title, parent, shared flag, config ids, and the status inherited from SyncableModel) plus
 * values kept outside the groups row, a nested host count and the SSH and Telnet properties an
 * editor passes in. The title is fixed at construction; every other field changes through setters.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class GroupDBModel extends SyncableModel {

    private final String title;
    private Long parentGroupId;
    private boolean shared;
    /**
     * Not a column of the groups table and never set by GroupDBAdapter, so it stays 0 unless a
     * caller sets it.
     */
    private int countAllNestedHosts;
    /**
     * Row ids of the group's SSH and Telnet configs, null when the group has none; GroupDBAdapter
     * writes and reads both.
     */
    private Long sshConfigId;
    private Long telnetConfigId;
    /** Defaults the editor hands in to be stored; null leaves the stored ones as they are. */
    private SshProperties sshProperties;
    private TelnetProperties telnetProperties;

    public GroupDBModel(String title) {
        this.title = title;
    }

    /**
     * Sets the properties and parent but no config ids; those come only from their setters.
     */
    public GroupDBModel(String title, SshProperties sshProperties, TelnetProperties telnetProperties,
                        Long parentGroupId) {
        this.title = title;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        this.parentGroupId = parentGroupId;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public String getTitle() {
        return title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getCountAllNestedHosts() {
        return countAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        this.countAllNestedHosts = countAllNestedHosts;
    }
}
