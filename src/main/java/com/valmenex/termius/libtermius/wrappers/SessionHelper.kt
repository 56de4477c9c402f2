package com.valmenex.termius.libtermius.wrappers

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.session.events.ConnectionsUpdatedEvent
import com.server.auditor.ssh.client.utils.EventBusProvider
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import termcore.lib.terminal.session.TerminalSession

/** What the session helpers share: connection copies, checks and the change notice. */
open class SessionHelper<T> {
    /** Posted on the main thread, as the lists that hear it redraw. */
    fun notifyConnectionsChanged() {
        Handler(Looper.getMainLooper()).post { EventBusProvider.getBus().post(ConnectionsUpdatedEvent()) }
    }

    fun getClonedConnection(identity: Identity, connection: Connection): Connection {
        val clone = connection.cloneConnection()
        if (clone.type === ConnectionType.telnet) {
            clone.safeTelnetProperties.identity = identity
        } else {
            clone.safeSshProperties.identity = identity
        }
        return clone
    }

    fun updateConnectionByType(connection: Connection, connectionType: ConnectionType, shouldSave: Boolean) {
        connection.type = connectionType
    }

    /** An SSH connection needs a host and a user name; without a user name the prompts ask one. */
    fun validateLibTermiusConnection(connection: Connection, options: SshOptions): Boolean {
        if (TextUtils.isEmpty(connection.host)) {
            options.onFailed("No host to connect to")
            return false
        }
        if (TextUtils.isEmpty(options.username)) {
            options.onPromptUsername()
            return false
        }
        return true
    }

    fun getMoshCommandErrorLog(id: Int): String =
        SessionManager.getInstance().getActiveConnection(id)?.errorMessage ?: "mosh-server did not start"

    /** A session reached through a host chain logs under the chain's session. */
    fun maybeSetHostChainLogger(connection: Connection, session: TerminalSession) {
        val chainId = connection.safeSshProperties.hostChainSessionId ?: return
        session.connectionLogger.log("Through host chain session $chainId")
    }
}
