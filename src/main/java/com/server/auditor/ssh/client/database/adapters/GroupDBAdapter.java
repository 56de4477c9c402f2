/*
 * Maps GroupDBModel objects to and from rows of the groups table. Both writes build their columns
 * through valuesOf, so add and update store the same six columns, and the three list reads share
 * query, which builds one model per row in _id order. Groups marked deleted stay as rows and are
 * left out only by getItemListWhichNotDeleted, which filters on status.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

public class GroupDBAdapter extends DbAdapterAbstract {

    public GroupDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "groups");
    }

    /** Stores the group as a new row and returns its id. */
    public long add(GroupDBModel group) {
        return helper.getWritableDatabase().insertOrThrow(table, null, valuesOf(group));
    }

    /** Writes the group over its stored row. */
    public void update(GroupDBModel group) {
        helper.getWritableDatabase().update(table, valuesOf(group), "_id = ?",
                new String[]{String.valueOf(group.getIdInDatabase())});
    }

    /**
     * Because add and update share this column set, update overwrites every one of these columns,
     * writing NULL for the parent and config ids when the model holds null.
     */
    private static ContentValues valuesOf(GroupDBModel group) {
        ContentValues values = new ContentValues();
        values.put("title", group.getTitle());
        values.put("parent_group_id", group.getParentGroupId());
        // The flag is stored as 1 or 0, and query reads any non-zero value back as true.
        values.put("shared", group.isShared() ? 1 : 0);
        values.put("status", group.getStatus());
        values.put("ssh_config_id", group.getSshConfigId());
        values.put("telnet_config_id", group.getTelnetConfigId());
        return values;
    }

    public GroupDBModel getItemByLocalId(long id) {
        // Returns the first match in _id order, or null when no row has this id.
        List<GroupDBModel> groups = query("_id = ?", String.valueOf(id));
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** The groups whose parent is the group with this id. */
    public List<GroupDBModel> getItemsListByGroupId(long groupId) {
        // Matches on the parent only, so groups marked deleted are returned too.
        return query("parent_group_id = ?", String.valueOf(groupId));
    }

    public List<GroupDBModel> getItemListWhichNotDeleted() {
        return query("status != ?", String.valueOf(SyncableModel.STATUS_DELETED));
    }

    private List<GroupDBModel> query(String selection, String... args) {
        List<GroupDBModel> groups = new ArrayList<>();
        // The projection order fixes the cursor indexes read below: 0 _id, 1 title, 2
        // parent_group_id, 3 shared, 4 status, 5 ssh_config_id, 6 telnet_config_id.
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"_id", "title", "parent_group_id", "shared", "status", "ssh_config_id",
                        "telnet_config_id"},
                selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                GroupDBModel group = new GroupDBModel(cursor.getString(1));
                group.setIdInDatabase(cursor.getLong(0));
                // The isNull checks keep a NULL id as null; getLong alone would not give null, and
                // a top-level group would read as the child of a numeric id.
                group.setParentGroupId(cursor.isNull(2) ? null : cursor.getLong(2));
                group.setShared(cursor.getInt(3) != 0);
                group.setStatus(cursor.getInt(4));
                group.setSshConfigId(cursor.isNull(5) ? null : cursor.getLong(5));
                group.setTelnetConfigId(cursor.isNull(6) ? null : cursor.getLong(6));
                groups.add(group);
            }
        }
        return groups;
    }
}
