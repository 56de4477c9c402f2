package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/** The host keys the user accepted, one a host, kept to be synced. */
public class KnownHostsDBAdapter extends DbAdapterAbstract {

    public KnownHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "known_hosts");
    }

    /** The known hosts as the lines of a known_hosts file: the host, then its key's type and text. */
    public String[] getKnownHosts() {
        List<String> lines = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"hostname", "public_key"},
                "status != ?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lines.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return lines.toArray(new String[0]);
    }

    /** Keeps the key the host offered, in place of the one known for it before. */
    public void save(String hostname, String publicKey) {
        ContentValues values = new ContentValues();
        values.put("hostname", hostname);
        values.put("public_key", publicKey);
        values.put("status", SyncableModel.STATUS_CHANGED);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update(table, values, "hostname = ?", new String[]{hostname}) == 0) {
            db.insert(table, null, values);
        }
    }
}
