package com.server.auditor.ssh.client.app;

import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.lang.reflect.Field;

/**
 * The application under test (robolectric.properties). App keeps one database and one sync helper
 * for the whole run, so each test waits for a full sync that an earlier test left running, then
 * starts from the empty database a fresh install has.
 */
public class TestTermiusApplication extends TermiusApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        awaitNoFullSync(App.getInstance().getSyncServiceHelper());
        SQLiteDatabase db = App.getInstance().getDbHelper().getWritableDatabase();
        for (String table : DBHelper.TABLES) {
            db.delete(table, null, null);
        }
    }

    private static void awaitNoFullSync(SyncServiceHelper helper) {
        try {
            Field running = SyncServiceHelper.class.getDeclaredField("fullSyncInProgress");
            running.setAccessible(true);
            long deadline = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < deadline) {
                synchronized (helper) {
                    if (!running.getBoolean(helper)) return;
                }
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
