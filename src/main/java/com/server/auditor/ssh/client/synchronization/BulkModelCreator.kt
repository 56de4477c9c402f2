package com.server.auditor.ssh.client.synchronization

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.database.DBHelper
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Collects the local items that a sync sends to the server: every row when the sync is full or
 * the account never synced, else only the rows changed since the last sync or never sent.
 */
class BulkModelCreator {

    /**
     * The rows to send, by kind, as the server takes them: "local_id", the server's "id" once it
     * has one, "deleted" for a row marked deleted, and each reference to another row as that row's
     * server id, or as {"local_id": ...} while it has none.
     */
    class BulkModel(rows: (String) -> List<JsonObject>) {
        val tables: Map<String, List<JsonObject>> = DBHelper.TABLES.associateWith(rows)
        val groups = tables.getValue("groups")
        val hosts = tables.getValue("hosts")
        val knownHosts = tables.getValue("known_hosts")
        val mPortKnockingBulks = tables.getValue("port_knocking")
        val mSnippetBulks = tables.getValue("snippets")
        val pfRules = tables.getValue("pf_rules")
        val proxies = tables.getValue("proxies")
        val sshConfigs = tables.getValue("ssh_configs")
        val sshIdentities = tables.getValue("identities")
        val sshKeys = tables.getValue("ssh_keys")
        val tags = tables.getValue("tags")
        val telnetConfigs = tables.getValue("telnet_configs")

        /** The request body of a full sync: one array of rows per table. */
        fun toJson(): JsonObject {
            val json = JsonObject()
            for ((table, items) in tables) json.add(table, JsonArray().apply { items.forEach(::add) })
            return json
        }
    }

    fun getBulkModel(full: Boolean, app: App, lastSyncTime: String?): BulkModel =
        read(app.dbHelper.readableDatabase, full || lastSyncTime.isNullOrEmpty())

    /** Every row when all, else only the rows changed since the last sync or never sent. */
    fun read(db: SQLiteDatabase, all: Boolean): BulkModel {
        return BulkModel { table ->
            val rows = ArrayList<JsonObject>()
            db.query(table, null, if (all) null else "status != ? OR id_on_server IS NULL",
                if (all) null else arrayOf(SyncableModel.STATUS_SYNCED.toString()), null, null, "_id").use {
                while (it.moveToNext()) rows.add(row(db, it))
            }
            rows
        }
    }

    private fun row(db: SQLiteDatabase, cursor: Cursor): JsonObject {
        val row = JsonObject()
        for (i in 0 until cursor.columnCount) {
            val column = cursor.getColumnName(i)
            when {
                column == "_id" -> row.addProperty("local_id", cursor.getLong(i))
                column == "status" ->
                    if (cursor.getInt(i) == SyncableModel.STATUS_DELETED) row.addProperty("deleted", true)
                column == "id_on_server" -> if (!cursor.isNull(i)) row.addProperty("id", cursor.getLong(i))
                cursor.isNull(i) -> row.add(column, JsonNull.INSTANCE)
                column in REFERENCES -> row.add(column, reference(db, REFERENCES.getValue(column), cursor.getLong(i)))
                cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER -> row.addProperty(column, cursor.getLong(i))
                else -> row.addProperty(column, cursor.getString(i))
            }
        }
        return row
    }

    private fun reference(db: SQLiteDatabase, table: String, localId: Long): JsonElement =
        db.query(table, arrayOf("id_on_server"), "_id = ?", arrayOf(localId.toString()), null, null, null).use {
            if (it.moveToFirst() && !it.isNull(0)) JsonPrimitive(it.getLong(0))
            else JsonObject().apply { addProperty("local_id", localId) }
        }

    companion object {
        /** The columns that hold another row's id, with that row's table. */
        @JvmField
        val REFERENCES = mapOf(
            "group_id" to "groups", "parent_group_id" to "groups", "ssh_config_id" to "ssh_configs",
            "telnet_config_id" to "telnet_configs", "identity_id" to "identities", "tag_id" to "tags",
            "host_id" to "hosts", "snippet_id" to "snippets"
        )
    }
}
