/*
 * Keeps snippet_hosts rows, each joining a snippet id to a host id with a sync status. Reads take
 * a raw selection string, add writes one new row, and updateStatus changes status by the snippet
 * and host pair rather than by row id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

import java.util.ArrayList;
import java.util.List;

public class SnippetHostDBAdapter extends DbAdapterAbstract {

    public SnippetHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippet_hosts");
    }

    /** The links that match the selection, which callers build from the column names. */
    public List<SnippetHostDBModel> getItemList(String selection) {
        List<SnippetHostDBModel> links = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"_id", "snippet_id", "host_id", "status"},
                selection, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Both ids go to the constructor; the row id and status are set afterwards.
                SnippetHostDBModel link = new SnippetHostDBModel(cursor.getLong(1), cursor.getLong(2));
                link.setIdInDatabase(cursor.getLong(0));
                link.setStatus(cursor.getInt(3));
                links.add(link);
            }
        }
        return links;
    }

    /** Stores the link as a new row and returns its id. */
    public long add(SnippetHostDBModel link) {
        ContentValues values = new ContentValues();
        values.put("snippet_id", link.getSnippetId());
        values.put("host_id", link.getHostId());
        values.put("status", link.getStatus());
        // insertOrThrow throws rather than returning -1; nothing here stops a second row for the
        // same snippet and host.
        return helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    /** Sets the status of every row that links this snippet to this host. */
    public void updateStatus(SnippetHostDBModel link, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches on the pair, not on _id, so the link's local id is ignored and every duplicate
        // row changes together.
        helper.getWritableDatabase().update(table, values, "snippet_id = ? AND host_id = ?",
                new String[]{String.valueOf(link.getSnippetId()), String.valueOf(link.getHostId())});
    }
}
