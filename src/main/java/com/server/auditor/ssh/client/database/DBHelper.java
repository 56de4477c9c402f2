/*
 * Creates the whole schema in one pass on a new database: onCreate walks TABLES and builds each
 * table from three shared columns plus whatever columns returns for its name. Link tables such as
 * tag_hosts and snippet_hosts hold only pairs of row ids.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: one table per adapter, each row with its id, sync status and the id the
 * server gave it once synced.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String NAME = "ssh_client.db";
    /**
     * SQLiteOpenHelper calls onCreate only when the database file is missing; an existing file
     * keeps its tables unless VERSION rises, which calls onUpgrade instead.
     */
    public static final int VERSION = 1;

    /**
     * This order is the creation order, and a name that is missing from the switch in columns
     * still gets a table with just the shared columns.
     */
    public static final String[] TABLES = {
            "hosts", "groups", "tags", "snippets", "identities", "ssh_keys", "known_hosts",
            "proxies", "pf_rules", "port_knocking", "chain_hosts", "ssh_configs", "telnet_configs",
            "tag_hosts", "snippet_hosts", "completions", "last_connections",
            "ssh_config_identities", "telnet_config_identities"
    };

    public DBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // For example, tags becomes _id, status, id_on_server and title TEXT UNIQUE.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "status INTEGER NOT NULL DEFAULT 0, id_on_server INTEGER" + columns(table) + ")");
        }
    }

    private static String columns(String table) {
        switch (table) {
            case "groups":
                return ", title TEXT, parent_group_id INTEGER, shared INTEGER NOT NULL DEFAULT 0, "
                        + "ssh_config_id INTEGER, telnet_config_id INTEGER";
            case "ssh_configs":
                return ", port INTEGER, agent_forwarding INTEGER NOT NULL DEFAULT 0";
            case "telnet_configs":
                return ", port INTEGER";
            case "identities":
                return ", username TEXT";
            case "ssh_config_identities":
                return ", ssh_config_id INTEGER, identity_id INTEGER";
            case "telnet_config_identities":
                return ", telnet_config_id INTEGER, identity_id INTEGER";
            case "tags":
                // UNIQUE makes an insert of a title already present fail instead of adding a
                // second row.
                return ", title TEXT UNIQUE";
            case "hosts":
                return ", group_id INTEGER, alias TEXT, host TEXT, type TEXT, os_name TEXT, ssh_config_id INTEGER";
            case "known_hosts":
                return ", hostname TEXT, public_key TEXT";
            case "snippets":
                return ", title TEXT, expression TEXT, close_after_run INTEGER NOT NULL DEFAULT 0, "
                        + "shared INTEGER NOT NULL DEFAULT 0, updated_at TEXT";
            case "tag_hosts":
                return ", tag_id INTEGER, host_id INTEGER";
            case "snippet_hosts":
                return ", snippet_id INTEGER, host_id INTEGER";
            case "completions":
                return ", expression TEXT";
            case "chain_hosts":
                return ", ssh_config_id INTEGER, host_id INTEGER";
            case "last_connections":
                return ", host_id INTEGER, alias TEXT, type TEXT";
            // ssh_keys, proxies, pf_rules and port_knocking land here and get only the three
            // shared columns.
            default:
                return "";
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
