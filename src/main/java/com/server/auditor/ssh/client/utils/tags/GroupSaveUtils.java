/*
 * Runs the checks and the write behind a group editor's save. saveGroup reads the stored copy of
 * the group, which does not exist for id -1. A stored group that newly becomes shared and holds
 * hosts goes to onSharing. Otherwise store writes the SSH and Telnet configs and their identity
 * links before the group row, so that the row carries the config ids. SaveDialogHelper.onSaved
 * then starts the sync, and onSaved follows.
 */
package com.server.auditor.ssh.client.utils.tags;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** The steps of saving a group from its editor. */
public final class GroupSaveUtils {

    private GroupSaveUtils() {
    }

    /** A group may not sit inside itself: the save goes on only when its parent is not the group or a group in it. */
    public static void checkBeforeSave(GroupDBAdapter adapter, GroupDBModel group, Function0<?> action) {
        // A new group (id -1) skips the walk and always saves. Otherwise the walk climbs by local
        // ids. For group 5 whose parent is 3, and whose parent is in turn 5: 3 does not match,
        // group 3 yields 5, which does match, and the action is skipped.
        Long parentId = group.getParentGroupId();
        while (parentId != null && group.getIdInDatabase() != -1) {
            if (parentId == group.getIdInDatabase()) {
                return;
            }
            // A parent missing from the adapter ends the chain as if it were a root.
            GroupDBModel parent = adapter.getItemByLocalId(parentId);
            parentId = parent == null ? null : parent.getParentGroupId();
        }
        action.invoke();
    }

    /** A new group is confirmed before it is created. */
    public static void checkNeedsConfirmation(GroupDBModel group, Function1<? super Boolean, ?> callback) {
        callback.invoke(group.getIdInDatabase() == -1);
    }

    /** Changing whether a group with groups inside it is shared changes them too, so the user is warned. */
    public static boolean requiresSaveWarning(GroupDBAdapter adapter, GroupDBModel group) {
        // Compares with the stored row, not the edited model. A group that is not stored yet has
        // no row and never warns, and neither does a group whose list from getItemsListByGroupId
        // is empty.
        GroupDBModel stored = adapter.getItemByLocalId(group.getIdInDatabase());
        return stored != null && stored.isShared() != group.isShared()
                && !adapter.getItemsListByGroupId(group.getIdInDatabase()).isEmpty();
    }

    /**
     * Stores the group with its SSH and Telnet defaults and asks for a sync. A stored group that
     * becomes shared while it holds hosts goes to onSharing with their ids instead, to be shared
     * first.
     */
    public static void saveGroup(SaveDialogHelper dialogHelper, GroupDBModel group, Function0<?> onSaved,
                                 Function1<? super Long[], ?> onSharing, Function1<? super Throwable, ?> onError) {
        // The try also covers the callbacks, so a RuntimeException thrown by onSharing or onSaved
        // reaches onError as well.
        try {
            App app = App.getInstance();
            GroupDBModel stored = group.getIdInDatabase() == -1 ? null
                    : app.getGroupDBAdapter().getItemByLocalId(group.getIdInDatabase());
            // Only an existing group turning from not shared to shared takes this branch, and only
            // when it holds hosts. In that case nothing is written, no sync starts, and the host
            // ids go out in the order of the host list.
            if (stored != null && group.isShared() && !stored.isShared()) {
                List<Host> hosts = app.getHostDBAdapter().getItemsByGroupWhichNotDeleted(group.getIdInDatabase());
                if (!hosts.isEmpty()) {
                    Long[] hostIds = new Long[hosts.size()];
                    for (int i = 0; i < hostIds.length; i++) {
                        hostIds[i] = hosts.get(i).getId();
                    }
                    onSharing.invoke(hostIds);
                    return;
                }
            }
            store(app, group, stored);
            dialogHelper.onSaved();
            onSaved.invoke();
        } catch (RuntimeException e) {
            onError.invoke(e);
        }
    }

    private static void store(App app, GroupDBModel group, GroupDBModel stored) {
        // With no SSH properties, the group keeps its old config id, which is null for a new
        // group. With properties, that id goes to save, and the group then points to the id save
        // returns.
        Long sshConfigId = stored == null ? null : stored.getSshConfigId();
        if (group.getSshProperties() != null) {
            sshConfigId = app.getSshConfigDBAdapter().save(sshConfigId, group.getSshProperties());
            // Whether the config already has an identity link decides, in storeIdentity, between
            // saving under that identity's id and linking a newly saved one.
            SshConfigIdentityDBModel link = app.getSshConfigIdentityDBAdapter().findItemBySshConfigId(sshConfigId);
            Long identityId = link == null ? null : link.getIdentityId();
            storeIdentity(app, group.getSshProperties().getIdentity(), identityId, sshConfigId, true);
        }
        Long telnetConfigId = stored == null ? null : stored.getTelnetConfigId();
        if (group.getTelnetProperties() != null) {
            telnetConfigId = app.getTelnetConfigDBAdapter().save(telnetConfigId, group.getTelnetProperties());
            TelnetConfigIdentityDBModel link = app.getTelnetConfigIdentityDBAdapter().findItemByTelnetConfigId(telnetConfigId);
            Long identityId = link == null ? null : link.getIdentityId();
            storeIdentity(app, group.getTelnetProperties().getIdentity(), identityId, telnetConfigId, false);
        }
        group.setSshConfigId(sshConfigId);
        group.setTelnetConfigId(telnetConfigId);
        if (stored == null) {
            group.setIdInDatabase(app.getGroupApiAdapter().postItem(group));
        } else {
            group.setStatus(SyncableModel.STATUS_CHANGED);
            app.getGroupDBAdapter().update(group);
        }
    }

    private static void storeIdentity(App app, Identity identity, Long identityId, long configId, boolean ssh) {
        // With no identity, an existing link is removed from the SSH or Telnet table chosen by
        // ssh; the identity row itself is left as it is.
        if (identity == null) {
            if (identityId != null) {
                if (ssh) app.getSshConfigIdentityDBAdapter().unlink(configId);
                else app.getTelnetConfigIdentityDBAdapter().unlink(configId);
            }
            return;
        }
        long savedId = app.getIdentityDBAdapter().save(identityId, identity.getUsername());
        // The id returned by save is linked only when there was no link before; an existing link
        // stays as it is.
        if (identityId == null) {
            if (ssh) app.getSshConfigIdentityDBAdapter().link(configId, savedId);
            else app.getTelnetConfigIdentityDBAdapter().link(configId, savedId);
        }
    }
}
