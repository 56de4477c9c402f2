/*
 * Wraps one GroupDBModel as a list row; getType reports HostListItemType's groupType, 0.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/** A group row. */
public class SharedGroup implements HostListItem {
    private final GroupDBModel group;

    public SharedGroup(GroupDBModel group) {
        this.group = group;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    @Override
    public int getType() {
        return HostListItemType.Companion.getGroupType();
    }
}
