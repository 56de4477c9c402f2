package com.server.auditor.ssh.client.database.models;

public class GroupDBModel extends SyncableModel {

    private final String title;
    private Long parentGroupId;
    private boolean shared;
    private int countAllNestedHosts;

    public GroupDBModel(String title) {
        this.title = title;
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
