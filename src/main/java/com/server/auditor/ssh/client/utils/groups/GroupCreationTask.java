package com.server.auditor.ssh.client.utils.groups;

import android.content.Context;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Stores a new group, under a parent group when one is given. The group reaches the server with
 * the next full sync of the given sync service.
 */
public class GroupCreationTask {
    private final Context context;
    private final GroupDBModel parentGroup;
    private final SyncServiceHelper syncServiceHelper;

    public GroupCreationTask(Context context, GroupDBModel parentGroup, SyncServiceHelper syncServiceHelper) {
        this.context = context;
        this.parentGroup = parentGroup;
        this.syncServiceHelper = syncServiceHelper;
    }

    /** Stores the group and sets its id. */
    public GroupDBModel create(GroupDBModel group) {
        if (parentGroup != null) {
            group.setParentGroupId(parentGroup.getIdInDatabase());
        }
        return App.getInstance().getGroupDBRepository().createGroup(group);
    }
}
