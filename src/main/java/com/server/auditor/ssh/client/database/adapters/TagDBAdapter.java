package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.ArrayList;
import java.util.List;

public class TagDBAdapter extends DbAdapterAbstract {

    public TagDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "tags");
    }

    /** Stores the tag as a new row and returns its id; throws if a row has its title already. */
    public long add(TagDBModel tag) {
        ContentValues values = new ContentValues();
        values.put("title", tag.getTitle());
        values.put("status", tag.getStatus());
        return helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    /** The tag with this title that is not marked deleted, or null. */
    public TagDBModel getDBItemByLabel(String label) {
        List<TagDBModel> tags = query("title = ? AND status != ?", label, String.valueOf(SyncableModel.STATUS_DELETED));
        return tags.isEmpty() ? null : tags.get(0);
    }

    /** The tags marked deleted whose deletion has not reached the server yet. */
    public List<TagDBModel> getItemListDeleteFailed() {
        return query("status = ?", String.valueOf(SyncableModel.STATUS_DELETED));
    }

    private List<TagDBModel> query(String selection, String... args) {
        List<TagDBModel> tags = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"_id", "title", "status"}, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                TagDBModel tag = new TagDBModel(cursor.getString(1));
                tag.setIdInDatabase(cursor.getLong(0));
                tag.setStatus(cursor.getInt(2));
                tags.add(tag);
            }
        }
        return tags;
    }
}
