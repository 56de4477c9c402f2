package com.server.auditor.ssh.client.repositories.inmemory;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.ArrayList;
import java.util.List;

/** Groups held in memory only, until they are written to the database. */
public final class GroupInMemoryRepository {
    private final List<GroupDBModel> groups = new ArrayList<>();

    public synchronized void clear() {
        groups.clear();
    }

    public synchronized void add(GroupDBModel group) {
        groups.add(group);
    }

    public synchronized List<GroupDBModel> getGroups() {
        return new ArrayList<>(groups);
    }
}
