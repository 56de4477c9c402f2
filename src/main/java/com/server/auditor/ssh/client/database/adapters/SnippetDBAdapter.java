/*
 * Maps SnippetDBModel objects to and from the snippets table. add and update both build their
 * columns through values, so each writes all seven columns; the one read returns snippets not
 * marked deleted, ordered by _id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

public class SnippetDBAdapter extends DbAdapterAbstract {

    public SnippetDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippets");
    }

    /** Stores the snippet as a new row and returns its id. */
    public long add(SnippetDBModel snippet) {
        // insertOrThrow raises SQLException when the row cannot be inserted, so a returned id
        // always names a real row.
        return helper.getWritableDatabase().insertOrThrow(table, null, values(snippet));
    }

    /** Rewrites the row with the snippet's local id. */
    public void update(SnippetDBModel snippet) {
        // Matches on the local _id, so the snippet must carry the id it was read or added with.
        helper.getWritableDatabase().update(table, values(snippet), "_id = ?",
                new String[]{String.valueOf(snippet.getIdInDatabase())});
    }

    public List<SnippetDBModel> getItemListWhichNotDeleted() {
        List<SnippetDBModel> snippets = new ArrayList<>();
        // The projection order fixes the indexes read below, from 0 _id to 7 status.
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"_id", "title", "expression", "close_after_run", "shared", "id_on_server",
                        "updated_at", "status"},
                "status != ?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)},
                null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Title, expression and the close-after-run flag go to the constructor; the other
                // columns are applied through setters.
                SnippetDBModel snippet = new SnippetDBModel(cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3) != 0);
                snippet.setIdInDatabase(cursor.getLong(0));
                snippet.setShared(cursor.getInt(4) != 0);
                // isNull keeps a NULL server id as null instead of a number.
                snippet.setIdOnServer(cursor.isNull(5) ? null : cursor.getLong(5));
                snippet.setUpdatedAtTime(cursor.getString(6));
                snippet.setStatus(cursor.getInt(7));
                snippets.add(snippet);
            }
        }
        return snippets;
    }

    private static ContentValues values(SnippetDBModel snippet) {
        ContentValues values = new ContentValues();
        values.put("title", snippet.getTitle());
        values.put("expression", snippet.getExpression());
        // Booleans are stored as 1 or 0; the read treats any non-zero value as true.
        values.put("close_after_run", snippet.getCloseAfterRunDefault() ? 1 : 0);
        values.put("shared", snippet.isShared() ? 1 : 0);
        values.put("id_on_server", snippet.getIdOnServer());
        values.put("updated_at", snippet.getUpdatedAtTime());
        values.put("status", snippet.getStatus());
        return values;
    }
}
