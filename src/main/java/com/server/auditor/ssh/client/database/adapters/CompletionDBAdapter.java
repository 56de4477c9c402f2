/*
 * Saves typed expressions to the completions table and reads them back as CompletionDBModel items,
 * oldest first.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.ArrayList;
import java.util.List;

public class CompletionDBAdapter extends DbAdapterAbstract {

    public CompletionDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "completions");
    }

    /**
     * The table has no unique constraint, so adding the same expression twice stores two rows.
     */
    public void add(String expression) {
        ContentValues values = new ContentValues();
        values.put("expression", expression);
        helper.getWritableDatabase().insert(table, null, values);
    }

    /** The completions matching the caller's selection; null selects all of them. */
    public List<CompletionDBModel> getItemList(String selection) {
        List<CompletionDBModel> items = new ArrayList<>();
        // selection goes in as the WHERE clause with no arguments to bind, so it must carry its
        // own values; rows come back in _id order, oldest first.
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"expression"}, selection, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(new CompletionDBModel(cursor.getString(0)));
            }
        }
        // An empty table or a selection that matches nothing yields an empty list.
        return items;
    }
}
