package com.server.auditor.ssh.client.synchronization

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.DBHelper
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Collects the local items that a sync sends to the server: every row when the sync is full or
 * the account never synced, else only the rows changed since the last sync.
 */
class BulkModelCreator {

    /** The ids of the rows to send, by kind. */
    class BulkModel(rows: (String) -> List<Long>) {
        val groups = rows("groups")
        val hosts = rows("hosts")
        val knownHosts = rows("known_hosts")
        val mPortKnockingBulks = rows("port_knocking")
        val mSnippetBulks = rows("snippets")
        val pfRules = rows("pf_rules")
        val proxies = rows("proxies")
        val sshConfigs = rows("ssh_configs")
        val sshIdentities = rows("identities")
        val sshKeys = rows("ssh_keys")
        val tags = rows("tags")
        val telnetConfigs = rows("telnet_configs")
    }

    fun getBulkModel(full: Boolean, app: App, lastSyncTime: String?): BulkModel {
        val all = full || lastSyncTime.isNullOrEmpty()
        DBHelper(TermiusApplication.getTermiusAppContext()).use { helper ->
            val db = helper.readableDatabase
            return BulkModel { table ->
                val ids = ArrayList<Long>()
                db.query(table, arrayOf("_id"), if (all) null else "status != ?",
                    if (all) null else arrayOf(SyncableModel.STATUS_SYNCED.toString()), null, null, null).use {
                    while (it.moveToNext()) ids.add(it.getLong(0))
                }
                ids
            }
        }
    }
}
