/*
 * Reads and writes the hosts table, turning rows into HostDBModel, Host or Connection objects.
 * Adding an SSH connection spans three other adapters taken from App: it saves an SSH config,
 * then, when a user name is set, an identity and a link row, and only then the host row that
 * points at the config. getSshConnection walks the same chain back from host to config to link to
 * identity. The list reads go through query, ordered by _id, and skip rows with the deleted
 * status.
 */
package com.server.auditor.ssh.client.database.adapters;


import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import java.util.ArrayList;
import java.util.List;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.os.OsModelMapper;

public class HostsDBAdapter extends DbAdapterAbstract {

    public HostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "hosts");
    }

    /** The host with this local id, or null. */
    public HostDBModel getItemByLocalId(Long id) {
        // The projection order fixes the indexes: 0 os_name, 1 alias, 2 host, 3 group_id, 4
        // ssh_config_id.
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"os_name", "alias", "host", "group_id", "ssh_config_id"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // Alias, host, SSH config id and group id fill the constructor; the isNull checks turn
            // NULL ids into null rather than a number.
            HostDBModel host = new HostDBModel(cursor.getString(1), null, cursor.getString(2),
                    cursor.isNull(4) ? null : cursor.getLong(4), null, null,
                    cursor.isNull(3) ? null : cursor.getLong(3), null, null);
            host.setIdInDatabase(id);
            String os = cursor.getString(0);
            // os_name holds an enum constant name as update writes it; valueOf throws
            // IllegalArgumentException for a name that is not an OsModelType constant.
            host.setOsModelType(os == null ? null : OsModelMapper.OsModelType.valueOf(os));
            return host;
        }
    }

    /** Stores the connection as a new host; an SSH host keeps its port and user in an SSH config of its own. */
    public long add(Connection connection, int status) {
        ContentValues values = new ContentValues();
        values.put("alias", connection.getAlias());
        values.put("host", connection.getHost());
        values.put("type", connection.getType().name());
        values.put("status", status);
        // Only SSH connections get a config row; other types store just alias, host, type and
        // status.
        if (connection.getType() == ConnectionType.ssh) {
            App app = App.getInstance();
            SshProperties properties = connection.getSafeSshProperties();
            // The config is saved first because its generated id is needed both for the identity
            // link and for the host's ssh_config_id.
            long configId = app.getSshConfigDBAdapter().save(null, properties);
            Identity identity = properties.getIdentity();
            // For example, user name "root" writes an identity row and a link row joining it to
            // the new config; a null identity or empty user name writes neither.
            if (identity != null && !TextUtils.isEmpty(identity.getUsername())) {
                app.getSshConfigIdentityDBAdapter().link(configId, app.getIdentityDBAdapter().save(null, identity.getUsername()));
            }
            values.put("ssh_config_id", configId);
        }
        // insert returns -1 rather than throwing when the row is not written.
        return helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * The host with this local id as an SSH connection: its address, and the port and user of its
     * SSH config; null if there is no such host.
     */
    public Connection getSshConnection(long id) {
        HostDBModel host = getItemByLocalId(id);
        if (host == null) return null;
        Connection connection = new Connection(host.getHost(), ConnectionType.ssh);
        connection.setAlias(host.getAlias());
        connection.setHostId(id);
        Long configId = host.getSshConfigId();
        // A host with no ssh_config_id, or whose config row is missing, yields a connection with
        // only its address, alias and host id.
        SshConfigDBModel config = configId == null ? null : App.getInstance().getSshConfigDBAdapter().getItemByLocalId(configId);
        if (config != null) {
            SshProperties properties = connection.getSafeSshProperties();
            properties.setDbId(configId);
            // Only the port is taken over from the stored config.
            properties.setPort(config.convertToSshConfig().getPort());
            // The link lookup skips links marked deleted, so a config unlinked with unlink gives a
            // connection with no identity.
            SshConfigIdentityDBModel link = App.getInstance().getSshConfigIdentityDBAdapter().findItemBySshConfigId(configId);
            IdentityDBModel identity = link == null ? null : App.getInstance().getIdentityDBAdapter().getItemByLocalId(link.getIdentityId());
            if (identity != null) properties.setIdentity(identity.convertToIdentity());
        }
        return connection;
    }

    /** Stores the host as a new row with this status and returns its id. */
    public long add(HostDBModel host, int status) {
        // Unlike add(Connection), this writes no config or identity rows and no type; it stores
        // the group and config ids the model already holds.
        ContentValues values = new ContentValues();
        values.put("alias", host.getAlias());
        values.put("host", host.getHost());
        values.put("group_id", host.getGroupId());
        values.put("ssh_config_id", host.getSshConfigId());
        values.put("status", status);
        return helper.getWritableDatabase().insert(table, null, values);
    }

    public void update(HostDBModel host) {
        ContentValues values = new ContentValues();
        // Only os_name and status are written; the other columns keep their stored values. The
        // enum is stored by name so getItemByLocalId can turn it back with valueOf.
        values.put("os_name", host.getOsModelType() == null ? null : host.getOsModelType().name());
        values.put("status", host.getStatus());
        helper.getWritableDatabase().update(table, values, "_id = ?",
                new String[]{String.valueOf(host.getIdInDatabase())});
    }

    /** Hosts directly in the group with this id that are not marked deleted. */
    public int getItemsCountWhichNotDeleted(long groupId) {
        // Counts direct children only; hosts in subgroups of this group are not included.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table,
                "group_id = ? AND status != ?",
                new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    /** The host with this local id, or null. */
    public Host getConnectionById(long id) {
        List<Host> hosts = query("_id = ?", String.valueOf(id));
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    /** Hosts that are not marked deleted, directly in the group with this id (null: at the top). */
    public List<Host> getItemsByGroupWhichNotDeleted(Long groupId) {
        String deleted = String.valueOf(SyncableModel.STATUS_DELETED);
        // In SQL "= NULL" matches nothing, so top-level hosts need IS NULL, and the arguments
        // shrink to the status alone.
        if (groupId == null) {
            return query("group_id IS NULL AND status != ?", deleted);
        }
        return query("group_id = ? AND status != ?", String.valueOf(groupId), deleted);
    }

    public List<Host> getItemListWhichNotDeleted() {
        return query("status != ?", String.valueOf(SyncableModel.STATUS_DELETED));
    }

    private List<Host> query(String selection, String... args) {
        List<Host> hosts = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"_id", "alias", "host", "type", "os_name"},
                selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(3);
                // A NULL type is read as SSH; any other value must be a ConnectionType constant
                // name, as add(Connection) writes with name().
                hosts.add(new Host(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        type == null ? ConnectionType.ssh : ConnectionType.valueOf(type),
                        cursor.getString(4)));
            }
        }
        return hosts;
    }
}
