package com.server.auditor.ssh.client.synchronization

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.DBHelper
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.BulkModelCreator.Companion.REFERENCES

/**
 * Stores a full sync's answer: every item the server holds for the account, each with its server
 * "id" and, for a row this device sent, its "local_id". Sent rows take their server id and count
 * as synced, deleted ones leave, items this device lacks are added, synced rows the server no
 * longer holds leave, and references between rows are set to the local ids. A row saved after it
 * was read for the bulk keeps its values and stays unsynced, taking only its server id, so the
 * next sync sends it.
 */
class BulkResponseSaver(private val db: SQLiteDatabase) {

    fun save(sent: BulkModelCreator.BulkModel, answer: JsonObject) {
        db.beginTransaction()
        try {
            // The rows saved since they were read for the bulk: unsynced now, and not as they were sent.
            val changed = BulkModelCreator().read(db, false).tables.mapValues { (table, rows) ->
                val read = sent.tables.getValue(table).associateBy { it["local_id"].asLong }
                rows.filter { it != read[it["local_id"].asLong] }.map { it["local_id"].asLong }.toSet()
            }
            for ((table, rows) in sent.tables) {
                for (row in rows.filter { it.has("deleted") }) {
                    db.delete(table, "_id = ?", arrayOf(row["local_id"].asString))
                }
            }
            // The local id of each server id, by table, for the references below.
            val localIds = DBHelper.TABLES.associateWith { storeItems(it, items(answer, it), changed.getValue(it)) }
            for (table in DBHelper.TABLES) {
                for (item in items(answer, table)) {
                    val values = ContentValues()
                    for ((column, target) in REFERENCES) {
                        val reference = item[column] ?: continue
                        if (!hasColumn(table, column)) continue
                        values.put(column, if (reference.isJsonNull) null else localIds.getValue(target)[reference.asLong])
                    }
                    val localId = localIds.getValue(table)[item["id"].asLong]
                    if (values.size() > 0 && localId != null && localId !in changed.getValue(table)) {
                        db.update(table, values, "_id = ?", arrayOf(localId.toString()))
                    }
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        val syncedAt = answer["last_synced"]?.asString ?: ""
        AppSettings.getInstance().preferences.edit()
            .putString("Last Synced Time for bulk", syncedAt)
            .putString("last_sync_datetime", syncedAt)
            .apply()
    }

    private fun items(answer: JsonObject, table: String): List<JsonObject> =
        (answer[table] as? JsonArray)?.map { it.asJsonObject } ?: emptyList()

    private val columns = HashMap<String, Set<String>>()

    private fun hasColumn(table: String, column: String): Boolean = column in columns.getOrPut(table) {
        db.query(table, null, null, null, null, null, null, "0").use { it.columnNames.toSet() }
    }

    /**
     * Writes the table's items over their rows, or as new rows; a changed row takes its server id
     * only. Returns the local id of each server id.
     */
    private fun storeItems(table: String, items: List<JsonObject>, changed: Set<Long>): Map<Long, Long> {
        val localIds = HashMap<Long, Long>()
        for (item in items) {
            val remoteId = item["id"].asLong
            val localId = item["local_id"]?.asLong ?: findByRemoteId(table, remoteId)
            val values = ContentValues()
            for ((column, value) in item.entrySet()) {
                if (column in REFERENCES || !hasColumn(table, column) || localId in changed) continue
                if (value.isJsonNull) values.putNull(column) else values.put(column, value.asString)
            }
            values.put("id_on_server", remoteId)
            if (localId !in changed) values.put("status", SyncableModel.STATUS_SYNCED)
            if (localId != null && db.update(table, values, "_id = ?", arrayOf(localId.toString())) > 0) {
                localIds[remoteId] = localId
            } else {
                val inserted = db.insert(table, null, values)
                if (inserted != -1L) localIds[remoteId] = inserted
            }
        }
        db.query(table, arrayOf("_id", "id_on_server"), "id_on_server IS NOT NULL AND status = ?",
            arrayOf(SyncableModel.STATUS_SYNCED.toString()), null, null, null).use {
            while (it.moveToNext()) {
                if (it.getLong(1) !in localIds) db.delete(table, "_id = ?", arrayOf(it.getLong(0).toString()))
            }
        }
        return localIds
    }

    private fun findByRemoteId(table: String, remoteId: Long): Long? =
        db.query(table, arrayOf("_id"), "id_on_server = ?", arrayOf(remoteId.toString()), null, null, null).use {
            if (it.moveToFirst()) it.getLong(0) else null
        }
}
