package com.server.auditor.ssh.client.app;

import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.database.DBHelper;

/**
 * The application under test (robolectric.properties). App keeps one database for the whole run,
 * so each test starts from the empty database a fresh install has.
 */
public class TestTermiusApplication extends TermiusApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        SQLiteDatabase db = App.getInstance().getDbHelper().getWritableDatabase();
        for (String table : DBHelper.TABLES) {
            db.delete(table, null, null);
        }
    }
}
