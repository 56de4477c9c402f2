/*
 * Creates, connects and tears down interactive terminal sessions for local, telnet, SSH, Mosh and
 * serial connections, each keyed by an integer session id in the storage service's
 * mTerminalSessions. createTerminalSession picks a transport factory by connection type and builds
 * an SshOptions whose result listener handles passphrase, identity, connection-type, host-chain
 * and retry answers by calling createTerminalSession again with an updated connection. The built
 * TerminalSession gets a state listener in connectLibTermiusTerminalSession before connect() is
 * called; that listener drives connection status, notifications, history and bus events. For Mosh,
 * an exec session first runs the server command, and its output is parsed into a port and key for
 * the real session. Every removal ends in deleteTerminalSession, which logs to the shared
 * sessionsRaceLogger, so setSessionsRaceLogger must run before any session is created or removed.
 */
package com.valmenex.termius.libtermius.wrappers

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport
import com.valmenex.terminal.utils.SessionLogUtils
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.ProxyOptions
import com.valmenex.termius.libtermius.PtyOptions
import com.valmenex.termius.libtermius.SignRequest
import com.valmenex.termius.libtermius.SshAgentPromptRequest
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.ProxyType
import com.server.auditor.ssh.client.os.OsModelMapper
import com.server.auditor.ssh.client.sessions.SessionCreatedListener
import com.server.auditor.ssh.client.sessions.events.SessionConnectedEvent
import com.server.auditor.ssh.client.sessions.events.SessionRemovedEvent
import com.server.auditor.ssh.client.sessions.events.SessionStartedEvent
import com.server.auditor.ssh.client.sessions.storage.SessionEntry
import com.server.auditor.ssh.client.sessions.storage.notifications.NotificationType
import com.server.auditor.ssh.client.shared.events.ConnectionStatus
import com.server.auditor.ssh.client.shared.events.SessionsChangedEvent
import com.server.auditor.ssh.client.ssh.terminal.history.HistorySaveTask
import com.server.auditor.ssh.client.terminal.config.TerminalParameters
import com.server.auditor.ssh.client.terminal.session.builder.TerminalSessionBuilder
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory
import com.server.auditor.ssh.client.terminal.session.transports.local.LocalTransportFactory
import com.server.auditor.ssh.client.terminal.session.transports.mosh.MoshSessionTransport
import com.server.auditor.ssh.client.terminal.session.transports.mosh.MoshTransportFactory
import com.server.auditor.ssh.client.terminal.session.transports.serial.SerialTransportFactory
import com.server.auditor.ssh.client.terminal.session.transports.telnet.TelnetTransportFactory
import com.server.auditor.ssh.client.utils.EventBusProvider
import termcore.lib.terminal.emulator.config.transport.TerminalTransport
import termcore.lib.terminal.emulator.config.types.EmulationType
import termcore.lib.terminal.emulator.config.types.TransportType
import termcore.lib.terminal.session.TerminalSession
import termcore.lib.terminal.session.common.listeners.state.OnSessionStateChangedListener
import termcore.lib.terminal.session.common.model.AbstractSession
import termcore.lib.terminal.session.common.types.SessionType
import termcore.lib.terminal.theme.ColorSchemes

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Holds no session state of its own except the race logger; every method reads SessionManager's
 * mSessionStorageService again, and most of them return early when it is null.
 */
class TerminalSessionHelper : SessionHelper<SessionEntry>() {
    /**
     * A lateinit property. Reading it before setSessionsRaceLogger has run throws
     * UninitializedPropertyAccessException, and it is read both in the deferred onConnect block
     * and in deleteTerminalSession.
     */
    private lateinit var sessionsRaceLogger: StringBuilder

    /**
     * Used for every connection type except Mosh, whatever its name says. It builds a
     * TerminalSession around the chosen transport factory and passes it to
     * connectLibTermiusTerminalSession. If building fails, it reports the error and stops: to
     * options for SSH only, to the listener with message id 0, and to the crash reporter.
     */
    private fun createSshShellTerminalSession(
        transportFactory: TransportFactory<TerminalTransport>?,
        dbId: Int,
        parameters: TerminalParameters,
        connection: Connection,
        options: SshOptions,
        listener: SessionCreatedListener,
    ) {
        // Rows, columns, pixel size and the resolved color scheme all come from parameters;
        // createMoshTerminalSession builds with the same arguments and a different factory.
        val builder = TerminalSessionBuilder(
            dbId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.getRows(),
            parameters.getColumns(),
            parameters.getPixelHeight(),
            parameters.getPixelWidth(),
            ColorSchemes.resolve(parameters.getColorScheme()),
            transportFactory
        )
        // A null or empty charset falls back to "UTF-8"; any other value, such as "ISO-8859-1", is
        // passed through unchanged.
        builder.setCharset(if (TextUtils.isEmpty(connection.charset)) "UTF-8" else connection.charset)
        // The emulation name is lowercased with the default locale before lookup, so "XTERM" is
        // looked up as "xterm".
        builder.setEmulationType(EmulationType.fromString(parameters.getEmulationType().lowercase(Locale.getDefault())))
        builder.setTerminalOptions(parameters.getTerminalOptions())
        builder.setInteractive(true)
        var terminalSession: TerminalSession? = null
        try {
            terminalSession = builder.create()
        } catch (e: Exception) {
            e.printStackTrace()
            // Only SSH connections get a text failure message through options; the other types
            // learn of the failure only through the listener call below.
            if (connection.type === ConnectionType.ssh) {
                options.onFailed(TermiusApplication.getAppContext().getString(R.string.failed_on_create_terminal_session))
            }
            // Message id 0 is passed on every failure reported from this helper.
            listener.onSessionConnectFailed(0)
            CrashReporter.INSTANCE.reportException(e)
        }
        if (terminalSession != null) {
            maybeSetHostChainLogger(
                connection,
                terminalSession
            )
            // A session that is already on options is kept, so options.session always holds the
            // first session built with these options.
            if (options.session == null) {
                options.session = terminalSession
            }
            connectLibTermiusTerminalSession(
                parameters,
                dbId,
                listener,
                options,
                terminalSession
            )
        }
    }

    /**
     * Runs on the main thread, posted from execStartMoshServer once the server output has been
     * parsed. Unlike the shell path it does not call maybeSetHostChainLogger and leaves
     * options.session untouched.
     */
    private fun createMoshTerminalSession(
        transportFactory: TransportFactory<TerminalTransport>,
        dbId: Int,
        parameters: TerminalParameters,
        connection: Connection,
        options: SshOptions,
        listener: SessionCreatedListener,
    ) {

        val builder = TerminalSessionBuilder(
            dbId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.getRows(),
            parameters.getColumns(),
            parameters.getPixelHeight(),
            parameters.getPixelWidth(),
            ColorSchemes.resolve(parameters.getColorScheme()),
            transportFactory
        )

        builder.setCharset(if (TextUtils.isEmpty(connection.charset)) "UTF-8" else connection.charset)
        builder.setEmulationType(EmulationType.fromString(parameters.getEmulationType().lowercase(Locale.getDefault())))
        builder.setTerminalOptions(parameters.getTerminalOptions())
        builder.setInteractive(true)

        // The try is used as an expression: after reporting the error it yields null, so the let
        // below skips connecting.
        var terminalSession: TerminalSession? = try {
            builder.create()
        } catch (e: Exception) {
            timber.log.Timber.e(e)
            if (connection.type === ConnectionType.ssh) {
                options.onFailed(
                    TermiusApplication.getAppContext()
                    .getString(R.string.failed_on_create_terminal_session)
                )
            }
            listener.onSessionConnectFailed(0)
            CrashReporter.INSTANCE.reportException(e)
            null
        }

        terminalSession?.let {
            connectLibTermiusTerminalSession(parameters, dbId, listener, options, it)
        }
    }

    /**
     * Applies the emulator options, installs a listener that turns session state changes into
     * connection status, notifications, history records and bus events, and calls connect() last.
     * Because connect() comes last, the listener is already in place for any state change that
     * connecting causes.
     */
    private fun connectLibTermiusTerminalSession(
        parameters: TerminalParameters,
        dbId: Int,
        listener: SessionCreatedListener,
        options: SshOptions,
        terminalSession: TerminalSession,
    ) {
        terminalSession.getTerminalEmulator().setEmulatorOptions(parameters.getEmulatorOptions())
        terminalSession.setOnSessionStateChangedListener(object : OnSessionStateChangedListener {
            // The status is set to success at once, but notification, listener and bus work is
            // deferred to a block registered on options.
            override fun onConnect() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(dbId)
                if (activeConnection != null) {
                    activeConnection.connectionStatus = ConnectionStatus.success
                    // The block unregisters itself first, so one registration runs at most once
                    // even if options invokes it again.
                    options.setConnectListener {
                        options.setConnectListener(null)
                        // If SessionManager no longer has a session for dbId (for example, a
                        // disconnect removed it first), the block logs and returns. In that case
                        // no notification, listener call or bus event happens.
                        if (SessionManager.getInstance().getTerminalSession(dbId) == null) {
                            timber.log.Timber.w("DisconnectRace useless onConnect call")
                            return@setConnectListener
                        }
                        SessionLogUtils.appendLog(
                            sessionsRaceLogger,
                            TAG,
                            String.format("onConnect session id %d", dbId)
                        )
                        // The notification's OS icon is chosen as follows. A connected session
                        // with a stored host record uses that host's osModelType. A connected
                        // local connection without such a record uses android. Every other case
                        // shows no notification here.
                        val hostId = activeConnection.hostId
                        if (hostId != null) {
                            val daa = App.getInstance().getHostDBAdapter()
                            val host = daa.getItemByLocalId(hostId) as HostDBModel?
                            if (terminalSession.isConnected() && host != null) {
                                val notificationHelper =
                                    SessionManager.getInstance().mSessionStorageService?.mNotificationHelper
                                notificationHelper?.showNotification(
                                    activeConnection,
                                    dbId,
                                    host.osModelType
                                )
                            } else if (terminalSession.isConnected()
                                && activeConnection.getType() === ConnectionType.local
                            ) {
                                val notificationHelper =
                                    SessionManager.getInstance().mSessionStorageService?.mNotificationHelper
                                notificationHelper?.showNotification(
                                    activeConnection,
                                    dbId,
                                    OsModelMapper.OsModelType.android
                                )
                            }
                        } else {
                            if (terminalSession.isConnected() && activeConnection.getType() === ConnectionType.local) {
                                val notificationHelper =
                                    SessionManager.getInstance().mSessionStorageService?.mNotificationHelper
                                notificationHelper?.showNotification(
                                    activeConnection,
                                    dbId,
                                    OsModelMapper.OsModelType.android
                                )
                            }
                        }
                        // The caller's listener and the two bus events are reached only after the
                        // notification step, and only when the session id was still registered.
                        listener.onSessionConnected(terminalSession)
                        SessionLogUtils.appendLog(
                            sessionsRaceLogger,
                            TAG,
                            String.format("after start session id %d", dbId)
                        )
                        EventBusProvider.getBus().post(SessionStartedEvent())
                        EventBusProvider.getBus().post(
                            SessionConnectedEvent(
                                SessionType.Terminal,
                                activeConnection,
                                terminalSession,
                                dbId
                            )
                        )
                    }
                    // ssh, local and telnet connections get onSuccess and a last-connection
                    // history record. Serial connections get onSuccess only. Mosh connections
                    // carry the ssh type, so they take the first branch.
                    if (activeConnection.type === ConnectionType.ssh
                        || activeConnection.type === ConnectionType.local
                        || activeConnection.type === ConnectionType.telnet
                    ) {
                        options.onSuccess()
                        createHistoryRecord(activeConnection)
                    } else if (activeConnection.type === ConnectionType.serial) {
                        options.onSuccess()
                    }
                }
            }

            // Pause and resume post the same OnPauseResumeMoshEvent for every transport type, not
            // only Mosh.
            override fun onPause() {
                terminalSession.setPaused(true)
                EventBusProvider.getBus().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }

            override fun onResume() {
                terminalSession.setPaused(false)
                EventBusProvider.getBus().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }

            // The active connection is read before removeTerminalSession deletes the entry, so the
            // host-chain id and connection status are still available afterwards.
            override fun onDisconnect() {
                listener.onSessionDisconnected(terminalSession)
                val activeConnection = SessionManager.getInstance().getActiveConnection(dbId)
                removeTerminalSession(dbId, true)
                if (activeConnection == null) {
                    return
                }
                val hostChainSessionId = activeConnection.safeSshProperties.hostChainSessionId
                // A session reached through a host chain also closes the chain session that
                // forwarded its port.
                if (hostChainSessionId != null) {
                    SessionManager.getInstance().closeHostChainSession(hostChainSessionId)
                }
                // A status still at connecting means onConnect never ran, so the disconnect is
                // reported to options as a cancellation.
                if (activeConnection.connectionStatus === ConnectionStatus.connecting) {
                    options.onFailed("Canceled by user")
                }
            }

            // Does nothing for connections that use Mosh. For every other connection it stores the
            // detected OS type on the active connection. Telnet and Mosh transports stop after
            // that. All others also refresh the notification, save the OS type on the host record,
            // and copy and save the command history.
            override fun onMetadataUpdate() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(dbId)
                if (activeConnection != null && !activeConnection.safeSshProperties.isUseMosh) {
                    activeConnection.osModelType = OsModelMapper.toOsModelType(terminalSession.getOSType())
                    // Telnet and mosh sessions skip the rest of the update
                    if (terminalSession.getTransportType() === TransportType.MOSH || terminalSession.getTransportType() === TransportType.Telnet) {
                        return
                    }
                    val osType = terminalSession.getOSType()
                    if (terminalSession.isConnected()) {
                        val notificationHelper =
                            SessionManager.getInstance().mSessionStorageService?.mNotificationHelper
                        notificationHelper?.showNotification(
                            activeConnection,
                            dbId,
                            OsModelMapper.toOsModelType(osType)
                        )
                    }
                    val hostId = activeConnection.hostId
                    if (hostId != null) {
                        val daa = App.getInstance().getHostDBAdapter()
                        // When the host record is missing, the whole callback returns here, so the
                        // history below is neither copied nor saved.
                        val host = daa.getItemByLocalId(hostId) as HostDBModel? ?: return
                        host.setOsModelType(OsModelMapper.toOsModelType(terminalSession.getOSType()))
                        // The updated host goes through the API adapter's putItem, not only the
                        // local DB adapter used for the lookup.
                        App.getInstance().getHostApiAdapter().putItem(host)
                    }
                    activeConnection.historyCommands = terminalSession.getHistoryCommands()
                    // The history is saved on a new thread, so the callback's thread does not wait
                    // for the write.
                    val saveThread = Thread(HistorySaveTask(terminalSession.getHistoryCommands()))
                    saveThread.start()
                }
            }

            // ssh, local and telnet connections receive the whole formatted connection log through
            // options. Every type is marked failed, keeps the last log entry as errorMessage and
            // gets a history record. Then the session is removed and the listener gets id 0.
            override fun onFailed(e: Exception) {
                val activeConnection = SessionManager.getInstance().getActiveConnection(dbId)
                if (activeConnection != null) {
                    if (activeConnection.getType() === ConnectionType.ssh
                        || activeConnection.getType() === ConnectionType.local
                        || activeConnection.getType() === ConnectionType.telnet
                    ) {
                        options.onFailed(
                            LoggingUtils.Formatting.formatEntries(
                                terminalSession.getConnectionLogger().getLogs()
                            )
                        )
                    }
                    activeConnection.connectionStatus = ConnectionStatus.failed
                    activeConnection.errorMessage = LoggingUtils.Formatting.formatEntry(
                        terminalSession.getConnectionLogger().getLastEntry()
                    )
                    createHistoryRecord(activeConnection)
                }
                // Removal and the listener call run even when no active connection is registered
                // for dbId.
                removeTerminalSession(dbId, true)
                listener.onSessionConnectFailed(0)
            }
        })

        terminalSession.connect()
    }

    /**
     * This is the entry point and is re-entered from the result listener below. Re-entries reuse
     * dbId, except onRetry, which allocates a new id. It returns without calling the listener when
     * a prompt (connection type, host chain), a validation check or the Mosh exec path takes over,
     * or when no storage service exists.
     */
    fun createTerminalSession(
        connection: Connection,
        parameters: TerminalParameters,
        dbId: Int,
        listener: SessionCreatedListener,
        isOnlySnippet: Boolean,
    ) {
        // The listener captures connection, parameters, dbId, listener and isOnlySnippet, so each
        // answer can restart creation with the same inputs.
        val shellResultImpl = object : SshOptions.LibTermiusResultListener {
            // Marks the connection canceled, fails the listener with id 0, disconnects whatever is
            // stored under dbId and tells subscribers that the session list changed.
            override fun onCancel() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(dbId)
                activeConnection?.let {
                    it.connectionStatus = ConnectionStatus.canceled
                }
                listener.onSessionConnectFailed(0)
                disconnectTerminalSession(dbId)
                EventBusProvider.getBus().post(SessionsChangedEvent())
            }

            // Builds a new ActiveConnection from connection.cloneConnection(), sets the passphrase
            // on its key, stores it under the same dbId and restarts. Without a storage service or
            // an SSH key, it cancels.
            override fun onSetPassphrase(passphrase: String) {
                val shellStorageService = SessionManager.getInstance().mSessionStorageService
                if (shellStorageService != null) {
                    val terminalActiveConnection = ActiveConnection(connection.cloneConnection())
                    val sshKeyDBModel = terminalActiveConnection.safeSshProperties.sshKey
                    if (sshKeyDBModel != null) {
                        sshKeyDBModel.setPassphrase(passphrase)
                        shellStorageService.updateActiveConnection(dbId, terminalActiveConnection)
                        createTerminalSession(
                            terminalActiveConnection,
                            parameters,
                            dbId,
                            listener,
                            isOnlySnippet
                        )
                    } else {
                        onCancel()
                    }
                } else {
                    onCancel()
                }
            }

            // Stores the connection that getClonedConnection returns for the chosen identity under
            // the same dbId, then restarts creation with it.
            override fun onSetIdentity(identity: Identity) {
                val shellStorageService = SessionManager.getInstance().mSessionStorageService
                if (shellStorageService != null) {
                    val terminalActiveConnection = ActiveConnection(
                        getClonedConnection(
                            identity, connection
                        )
                    )
                    shellStorageService.updateActiveConnection(dbId, terminalActiveConnection)
                    createTerminalSession(
                        terminalActiveConnection,
                        parameters,
                        dbId,
                        listener,
                        isOnlySnippet
                    )
                } else {
                    onCancel()
                }
            }

            // Unlike the other answers, this one updates the passed connection in place. The cast
            // requires that connection already be an ActiveConnection; otherwise it throws
            // ClassCastException.
            override fun onConnectionTypeSelected(connectionType: ConnectionType, shouldSave: Boolean) {
                val shellStorageService = SessionManager.getInstance().mSessionStorageService
                if (shellStorageService != null) {
                    updateConnectionByType(connection, connectionType, shouldSave)
                    shellStorageService.updateActiveConnection(dbId, connection as ActiveConnection)
                    createTerminalSession(connection, parameters, dbId, listener, isOnlySnippet)
                } else {
                    onCancel()
                }
            }

            override fun onChainConnected(connectionOpenedDBId: Int?, localPort: Int) {
                val shellStorageService = SessionManager.getInstance().mSessionStorageService
                if (shellStorageService != null) {
                    val terminalActiveConnection = ActiveConnection(connection.cloneConnection())
                    terminalActiveConnection.safeSshProperties.hostChainSessionId =
                        connectionOpenedDBId
                    terminalActiveConnection.host = localHostAddress
                    terminalActiveConnection.safeSshProperties.port = localPort
                    terminalActiveConnection.metaHostAddress = connection.host
                    terminalActiveConnection.metaPort =
                        connection.safeSshProperties.port.toString()
                    shellStorageService.updateActiveConnection(dbId, terminalActiveConnection)
                    createTerminalSession(
                        terminalActiveConnection,
                        parameters,
                        dbId,
                        listener,
                        isOnlySnippet
                    )
                } else {
                    onCancel()
                }
            }

            // Allocates a fresh session id from SessionManager and starts again with the unchanged
            // connection.
            override fun onRetry(connId: Int?) {
                val sessionId = SessionManager.getInstance().allocateNextTerminalSessionId(connId, connection)
                createTerminalSession(connection, parameters, sessionId, listener, isOnlySnippet)
            }

        }

        // Without a storage service nothing is created and the listener is never called.
        val shellStorageService = SessionManager.getInstance().mSessionStorageService
            ?: return
        val infoController = shellStorageService.mInfoActivityController
        val options = SshOptions(connection, shellResultImpl, infoController, dbId, true)
        options.setKeepAliveInterval(parameters.getKeepAliveInterval())
        options.setKeepAliveWantReply(parameters.isKeepAliveWantReply())
        // Outside pro mode, agent forwarding and the proxy are cleared on the connection itself
        // before the type switch. As a result, the ssh branch never sees a proxy in that mode.
        if (!AppSettings.getInstance().isProModeActive()) {
            connection.safeSshProperties.setUseAgentForwarding(false)
            connection.safeSshProperties.setProxy(null)
        }
        var transportFactory: TransportFactory<TerminalTransport>? = null

        when (connection.type) {
            // An undecided or null type asks the user. The choice comes back through
            // onConnectionTypeSelected, which calls this method again.
            ConnectionType.none, ConnectionType.both_ssh_telnet, null -> {
                options.onPromptConnectionType()
                return
            }

            ConnectionType.local -> {
                // A local connection without properties runs /system/bin/sh.
                val localProperties = connection.localProperties
                    ?: LocalProperties("/system/bin/sh")
                transportFactory = LocalTransportFactory(localProperties.localPath)
            }

            ConnectionType.telnet -> {
                // Username and password are passed only when present and non-empty, otherwise as
                // null; a null port becomes 23.
                val properties = connection.safeTelnetProperties
                val identity = properties.identity
                val username = if (identity != null && !TextUtils.isEmpty(identity.username)) {
                    identity.username
                } else {
                    null
                }
                val password = if (identity != null && !TextUtils.isEmpty(identity.password)) {
                    identity.password
                } else {
                    null
                }
                val telnetOptions = TelnetOptions(
                    username,
                    password,
                    connection.host,
                    properties.port ?: 23,
                    parameters.getEmulationType().lowercase(Locale.getDefault())
                )
                transportFactory = TelnetTransportFactory(telnetOptions)
            }

            ConnectionType.ssh -> {
                // When validateLibTermiusConnection returns false, creation stops here without
                // building a transport.
                if (!validateLibTermiusConnection(connection, options)) return
                val sshProperties = connection.safeSshProperties
                val proxy = connection.safeSshProperties.proxy
                if (proxy != null) {
                    // The proxy type is mapped to the integer that ProxyOptions expects: socks to
                    // 3, socks4 to 2, and http or an unset type to 1.
                    val proxyOptions = ProxyOptions()
                    proxyOptions.setHost(proxy.host)
                    proxyOptions.setPort(proxy.port)
                    val identity = proxy.identity
                    if (identity != null) {
                        proxyOptions.setUsername(identity.username)
                        proxyOptions.setPassword(identity.password)
                    }
                    proxyOptions.setType(
                        when (proxy.type) {
                            ProxyType.socks -> 3
                            ProxyType.socks4 -> 2
                            ProxyType.http, null -> 1
                        }
                    )
                    options.setProxyOptions(proxyOptions)
                }
                // Mosh takes a separate path after the proxy options are set. The server is
                // started over an exec session, and the terminal session is built only once its
                // output has been parsed.
                if (sshProperties.isUseMosh) {
                    execStartMoshServer(connection, parameters, dbId, listener, options)
                    return
                }
                // The SSH factory shares options, so prompts and results from the transport reach
                // shellResultImpl.
                transportFactory = ShellTransportCreator(options)
                transportFactory.setEnvVariables(getEnvVariablesMap(sshProperties))
                transportFactory.setCanGetOsType(parameters.canGetOsType())
                transportFactory.setCanParseHistory(parameters.canParseHistory())
                // PtyOptions takes columns before rows, while TerminalSessionBuilder takes rows
                // first.
                transportFactory.setPtyOptions(
                    PtyOptions(
                        parameters.getEmulationType(),
                        parameters.getColumns(),
                        parameters.getRows()
                    )
                )
                // Environment variables on options and agent options are applied only in pro mode;
                // the factory gets the environment variables in either mode.
                if (AppSettings.getInstance().isProModeActive()) {
                    options.setEnvironmentVariables(getEnvVariablesMap(sshProperties))
                    // A null forwarding setting counts as disabled.
                    val agentForwarding = sshProperties.isUseAgentForwarding() ?: false
                    val storage = shellStorageService.sshAgentStorage
                    val agentOptions: AgentOptions =
                        object : AgentOptions(agentForwarding, storage) {
                            override fun onPrompt(request: SshAgentPromptRequest) {
                                // Every agent prompt is accepted without asking the user.
                                request.accept()
                            }

                            override fun onSignRequest(request: SignRequest) {

                            }

                            // When forwarding is on, the connection's own key is added to the
                            // agent storage. Nothing is added when there is no key, the private
                            // key is empty, or the key is encrypted and the stored passphrase does
                            // not decrypt it. PuTTY keys are converted first and added without a
                            // passphrase; any other key is added with its stored passphrase.
                            override fun onComplete(isForwardingEnabled: Boolean) {
                                if (isForwardingEnabled) {
                                    val sshKeyDBModel = connection.safeSshProperties.sshKey
                                    if (sshKeyDBModel != null) {
                                        val privateKey = sshKeyDBModel.privateKey
                                        if (!privateKey.isNullOrEmpty()) {
                                            if (Keygen.checkPrivateKeyEncrypted(privateKey)
                                                && !Keygen.checkPrivateKeyEncryptedWithPassword(
                                                    privateKey,
                                                    sshKeyDBModel.passphrase
                                                )
                                            ) {
                                            } else {
                                                if (Keygen.checkPrivateKeyIsPuttyKey(
                                                        sshKeyDBModel.privateKey
                                                    )
                                                ) {
                                                    val sshKey = Keygen.generateSshKeyFromPuttyKey(
                                                        sshKeyDBModel.privateKey,
                                                        sshKeyDBModel.passphrase, false
                                                    )
                                                    shellStorageService.sshAgentStorage.addKey(
                                                        sshKey.publicKey,
                                                        sshKey.privateKey,
                                                        null
                                                    )
                                                } else {
                                                    shellStorageService.sshAgentStorage.addKey(
                                                        sshKeyDBModel.publicKey,
                                                        sshKeyDBModel.privateKey,
                                                        sshKeyDBModel.passphrase
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    transportFactory.setAgentOptions(agentOptions)
                }
                // The proxy is always passed to the factory; outside pro mode it is already null
                // from the clearing above.
                transportFactory.setProxy(sshProperties.proxy)
                if (AppSettings.getInstance().isProModeActive()) {
                    // A host chain is offered only when this connection is not already inside a
                    // chain and its configured chain lists at least one host. After the prompt,
                    // onChainConnected sets hostChainSessionId, which ends this check on the next
                    // pass.
                    if (sshProperties.hostChainSessionId == null) {
                        val chainingHost = App.getInstance().getChainHostsDBAdapter()
                            .getChainHostAppModelByConfigId(sshProperties.dbId)
                        if (chainingHost != null && chainingHost.hostList.isNotEmpty()) {
                            options.onPromptHostChain(chainingHost)
                            return
                        }
                    }
                }
            }

            ConnectionType.serial -> {
                // A serial connection without serial properties throws IllegalArgumentException
                // out of createTerminalSession.
                val serialProperties = connection.serialProperties
                    ?: throw IllegalArgumentException()
                transportFactory = SerialTransportFactory(serialProperties)
            }
        }
        // Reached by local, telnet and serial connections, and by SSH connections that neither use
        // Mosh nor stopped for a prompt.
        createSshShellTerminalSession(
            transportFactory,
            dbId,
            parameters,
            connection,
            options,
            listener
        )
    }

    /**
     * Starts the Mosh server over an exec session under the same dbId. The success callback parses
     * the server's reply and, on a valid reply, creates the Mosh terminal session on the main
     * thread. Bad output and one kind of exec error both remove the session and report the exec
     * logs to options.
     */
    private fun execStartMoshServer(
        connection: Connection,
        parameters: TerminalParameters,
        dbId: Int,
        listener: SessionCreatedListener,
        options: SshOptions
    ) {
        //run mosh-server command
        val cmd = if (!TextUtils.isEmpty(connection.safeSshProperties.moshServerCommand))
            // A custom moshServerCommand is used when it is non-empty; otherwise
            // MOSH_SERVER_COMMAND_DEFAULT is used.
            connection.safeSshProperties.moshServerCommand
        else
            MOSH_SERVER_COMMAND_DEFAULT

        // The callback returns true only when the reply parsed and the session creation was
        // posted. The reply is trimmed and split on whitespace, and must consist of exactly four
        // tokens: "MOSH", "CONNECT", a digits-only port and a key of exactly 22 characters. For
        // example, "MOSH CONNECT 60001 <key>" gives port "60001", while a reply with a fifth token
        // fails the size check.
        val transportFactory = StartMoshExecCommand(cmd, true, { result ->
            if (!TextUtils.isEmpty(result)) {
                val trimResult = result.trim { it <= ' ' }
                val strings = trimResult.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                val containsMosh =
                    strings.size == COMMAND_MOSH_SPLIT_SIZE && strings[COMMAND_MOSH_POSITION] == MOSH_COMMAND && strings[COMMAND_CONNECT_POSITION] == CONNECT_COMMAND
                if (containsMosh) {
                    val port = strings[COMMAND_PORT_POSITION]
                    val key = strings[COMMAND_KEY_POSITION]
                    timber.log.Timber.d("---Kim: Mosh port: $port")
                    if (TextUtils.isDigitsOnly(port) && key.length == COMMAND_KEY_LENGTH) {
                        // The session is built on the main looper, whatever thread delivers the
                        // exec result.
                        val mainHandler = Handler(Looper.getMainLooper())

                        val myRunnable = Runnable {
                            val transportFactoryMosh = MoshSessionTransport(connection.host, port, key)
                            createMoshTerminalSession(
                                transportFactoryMosh,
                                dbId,
                                parameters,
                                connection,
                                options,
                                listener
                            )
                        }
                        mainHandler.post(myRunnable)
                        return@StartMoshExecCommand true
                    }
                }
            }
            // Every reply that fails to parse ends here. Removal passes false, so the
            // closed-connection notification is not refreshed.
            val logs = getMoshCommandErrorLog(dbId)
            removeTerminalSession(dbId, false)
            options.onFailed(logs)
            false
        }, { errorType, _, _ ->
            //onCommandError
            if (errorType == 2) {
                val logs = getMoshCommandErrorLog(dbId)
                removeTerminalSession(dbId, false)
                options.onFailed(logs)
            }
        })

        val moshTransportFactory = MoshTransportFactory()
        val builder = TerminalSessionBuilder(
            dbId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.getRows(),
            parameters.getColumns(),
            parameters.getPixelHeight(),
            parameters.getPixelWidth(),
            ColorSchemes.resolve(parameters.getColorScheme()),
            moshTransportFactory
        )

        builder.setEmulationType(EmulationType.fromString(parameters.getEmulationType().lowercase(Locale.getDefault())))
        builder.setTerminalOptions(parameters.getTerminalOptions())

        try {
            builder.create()
        } catch (e: Exception) {
            // Failures are ignored here
        }

        // The exec session reports to a listener of its own. Connected and disconnected events are
        // only logged there, and only connect failures are forwarded to the caller's listener.
        SessionManager.getInstance().execSessionHelper.createExecSession(
            connection,
            transportFactory,
            dbId,
            object : SessionCreatedListener {
                override fun onSessionConnected(mSession: AbstractSession<*>?) {
                    timber.log.Timber.d("Void onSessionConnected $mSession")
                }

                override fun onSessionDisconnected(mSession: AbstractSession<*>?) {
                    timber.log.Timber.d("Void onSessionDisconnected")
                }

                override fun onSessionConnectFailed(messageId: Int) {
                    timber.log.Timber.d("Void onSessionConnectFailed $messageId")
                    listener.onSessionConnectFailed(messageId)
                }
            },
            parameters
        )
    }

    /**
     * An exec session under the id is handled first: it is disconnected, dropped from execSessions
     * and its terminal entry removed, even when disconnect throws. For a terminal session that is
     * live and not yet disconnecting, only disconnect() is called, and the entry is removed by the
     * onDisconnect handler installed in connectLibTermiusTerminalSession. An exception there
     * removes the entry right away.
     */
    fun disconnectTerminalSession(id: Int) {
        val shellStorageService = SessionManager.getInstance().mSessionStorageService ?: return
        val execSessionAbstract =
            shellStorageService.execSessions[id] as ExecSession?
        if (execSessionAbstract != null) {
            try {
                execSessionAbstract.disconnect()
                shellStorageService.execSessions.delete(id)
                removeTerminalSession(id, true)
            } catch (e: Exception) {
                timber.log.Timber.e(e)
                removeTerminalSession(id, true)
            }
            return
        }
        val terminalSession = shellStorageService.mTerminalSessions[id]
        if (terminalSession != null) {
            val terminalSessionAbstract = terminalSession.getSession()
            val connection = terminalSession.getActiveConnection()
            if (terminalSessionAbstract != null && !terminalSessionAbstract.isDisconnectStarted()
            ) {
                try {
                    terminalSessionAbstract.disconnect()
                } catch (e: Exception) {
                    timber.log.Timber.e(e)
                    removeTerminalSession(id, true)
                }
            } else {
                // Used when the session object is missing or a disconnect has already started:
                // cleanup happens here directly, without waiting for a callback.
                if (connection != null) {
                    EventBusProvider.getBus().post(SessionsChangedEvent())
                    val notificationHelper = shellStorageService.mNotificationHelper
                    notificationHelper?.removeNotification(connection, id)
                    App.getInstance().getCommandHistorySender().startHistorySend()
                }
                terminalSessionAbstract?.disconnect()
                deleteTerminalSession(id, true)
                EventBusProvider.getBus().post(SessionRemovedEvent(SessionType.Terminal, id))
            }
        }
    }

    /**
     * Does nothing when no entry exists for the id. Otherwise it posts SessionsChangedEvent and
     * drops the notification only when the entry has an active connection, then always posts
     * SessionRemovedEvent, starts sending command history and deletes the entry. Pass
     * updateNotification as false to leave the closed-connection notification untouched.
     */
    fun removeTerminalSession(id: Int, updateNotification: Boolean) {
        val shellStorageService = SessionManager.getInstance().mSessionStorageService ?: return
        val terminalSession = shellStorageService.mTerminalSessions[id]
        if (terminalSession != null) {
            val connection = terminalSession.getActiveConnection()
            if (connection != null) {
                EventBusProvider.getBus().post(SessionsChangedEvent())
                val notificationHelper = shellStorageService.mNotificationHelper
                notificationHelper?.removeNotification(connection, id)
            }
            EventBusProvider.getBus().post(SessionRemovedEvent(SessionType.Terminal, id))
            App.getInstance().getCommandHistorySender().startHistorySend()
            deleteTerminalSession(id, updateNotification)
        }
    }

    fun setSessionsRaceLogger(sessionsRaceLogger: StringBuilder) {
        this.sessionsRaceLogger = sessionsRaceLogger
    }

    /**
     * Deletes the entry, logs the deletion with the storage service's description, and optionally
     * updates the closed-connection notification. notifyConnectionsChanged runs even when there is
     * no storage service.
     */
    private fun deleteTerminalSession(id: Int, updateNotification: Boolean) {
        val shellStorageService = SessionManager.getInstance().mSessionStorageService
        if (shellStorageService != null) {
            shellStorageService.mTerminalSessions.delete(id)
            SessionLogUtils.appendLog(
                sessionsRaceLogger,
                TAG,
                String.format(
                    "delete session id %d in %s",
                    id,
                    SessionManager.getInstance().sessionStorageServiceString
                )
            )
            if (updateNotification) {
                shellStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
            }
        }
        notifyConnectionsChanged()
    }

    /**
     * Differs from disconnectTerminalSession for a live terminal session: the entry is removed
     * right after disconnect() instead of being left to the onDisconnect handler.
     */
    private fun forceDisconnectTerminalSession(id: Int) {
        val shellStorageService = SessionManager.getInstance().mSessionStorageService ?: return
        val execSessionAbstract =
            shellStorageService.execSessions[id] as ExecSession?
        if (execSessionAbstract != null) {
            try {
                execSessionAbstract.disconnect()
                removeTerminalSession(id, true)
            } catch (e: Exception) {
                timber.log.Timber.e(e)
                removeTerminalSession(id, true)
            }
            return
        }
        val terminalSession = shellStorageService.mTerminalSessions[id]
        if (terminalSession != null) {
            val terminalSessionAbstract = terminalSession.getSession()
            val connection = terminalSession.getActiveConnection()
            if (terminalSessionAbstract != null && !terminalSessionAbstract.isDisconnectStarted()
            ) {
                try {
                    terminalSessionAbstract.disconnect()
                    removeTerminalSession(id, true)
                } catch (e: Exception) {
                    timber.log.Timber.e(e)
                    removeTerminalSession(id, true)
                }
            } else {
                if (connection != null) {
                    EventBusProvider.getBus().post(SessionsChangedEvent())
                    val notificationHelper = shellStorageService.mNotificationHelper
                    notificationHelper?.removeNotification(connection, id)
                    App.getInstance().getCommandHistorySender().startHistorySend()
                }
                terminalSessionAbstract?.disconnect()
                deleteTerminalSession(id, true)
                EventBusProvider.getBus().post(SessionRemovedEvent(SessionType.Terminal, id))
            }
        }
    }

    /**
     * Returns the keys in the storage's index order, or an empty list without a storage service.
     */
    fun getTerminalSessionIds(): List<Int> {
        val shellStorageService = SessionManager.getInstance().mSessionStorageService
        val ids: MutableList<Int> = ArrayList()
        if (shellStorageService != null) {
            for (i in 0 until shellStorageService.mTerminalSessions.size()) {
                val key = shellStorageService.mTerminalSessions.keyAt(i)
                ids.add(key)
            }
        }
        return ids
    }

    /**
     * Matches sessions whose active connection's hostId equals the model's id. They are collected
     * first because disconnecting can delete entries while the loop is indexing. Each one is
     * disconnected under its active connection's id, and the notification is updated once at the
     * end.
     */
    fun disconnectTerminalSession(model: Connection) {
        val shellStorageService = SessionManager.getInstance().mSessionStorageService ?: return
        val values: MutableList<ActiveConnection> =
            ArrayList(shellStorageService.mTerminalSessions.size())
        for (i in 0 until shellStorageService.mTerminalSessions.size()) {
            val key = shellStorageService.mTerminalSessions.keyAt(i)
            val activeConnection = shellStorageService.mTerminalSessions[key].getActiveConnection()
            if (activeConnection != null && activeConnection.hostId != null) {
                val hostId = activeConnection.hostId
                if (hostId != null && hostId == model.getId()) {
                    values.add(activeConnection)
                }
            }
        }
        for (terminal in values) {
            disconnectTerminalSession(terminal.getId().toInt())
        }
        shellStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
    }

    /**
     * Always disconnects the session at index 0 until the storage is empty. Any exception is
     * logged and ends the loop, and the change event and history send are skipped in that case.
     */
    fun disconnectAllTerminalSessions() {
        try {
            val shellStorageService = SessionManager.getInstance().mSessionStorageService
            if (shellStorageService != null && shellStorageService.mTerminalSessions.size() != 0) {
                while (shellStorageService.mTerminalSessions.size() > 0) {
                    val id = shellStorageService.mTerminalSessions.keyAt(0)
                    disconnectTerminalSession(id)
                }
                EventBusProvider.getBus().post(SessionsChangedEvent())
                App.getInstance().getCommandHistorySender().startHistorySend()
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Entries without an active connection are skipped, so the list can be shorter than the number
     * of sessions.
     */
    fun getActiveTerminalConnection(): List<ActiveConnection> {
        val connections: MutableList<ActiveConnection> = ArrayList()
        val shellStorageService = SessionManager.getInstance().mSessionStorageService
        if (shellStorageService != null) {
            for (i in 0 until shellStorageService.mTerminalSessions.size()) {
                val keyAt = shellStorageService.mTerminalSessions.keyAt(i)
                val terminalActiveConnection = shellStorageService.mTerminalSessions[keyAt].getActiveConnection()
                if (terminalActiveConnection != null) {
                    connections.add(terminalActiveConnection)
                }
            }
        }
        return connections
    }

    /**
     * Force-closes every session whose getNetwork() equals network, except local, serial and Mosh
     * connections, which stay open. The notification update, notifyConnectionsChanged and the
     * change event run whenever any session exists, even if none matched. Exceptions go to the
     * crash reporter.
     */
    fun closeAllRemoteTerminalSessions(network: String) {
        try {
            val shellStorageService = SessionManager.getInstance().mSessionStorageService ?: return
            if (shellStorageService.mTerminalSessions.size() != 0) {
                // Keys are collected first, because disconnecting removes entries from the array
                val keys = (0 until shellStorageService.mTerminalSessions.size()).map {
                    shellStorageService.mTerminalSessions.keyAt(it)
                }
                for (keyAt in keys) {
                    // A forced disconnect earlier in the loop can remove entries, so a key may no
                    // longer map to a session; the safe calls then skip it.
                    val terminalSession = shellStorageService.mTerminalSessions[keyAt]
                    val terminalActiveConnection = terminalSession?.getActiveConnection()
                    val terminalSessionAbstract = terminalSession?.getSession()
                    if (terminalActiveConnection != null &&
                        terminalSessionAbstract?.getNetwork() == network
                    ) {
                        if (!isLocalOrSerialConnection(terminalActiveConnection) &&
                            !terminalActiveConnection.safeSshProperties.isUseMosh
                        ) {
                            forceDisconnectTerminalSession(keyAt)
                        }
                    }
                }
                shellStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
                notifyConnectionsChanged()
                EventBusProvider.getBus().post(SessionsChangedEvent())
            }
        } catch (e: Exception) {
            CrashReporter.INSTANCE.reportException(e)
        }
    }

    /**
     * Saves a last-connection record for the connection and tells AppSettings that the last
     * connection changed.
     */
    private fun createHistoryRecord(terminalActiveConnection: ActiveConnection) {
        App.getInstance().getLastConnectionApiAdapter().postItem(LastConnectionDbModel(terminalActiveConnection))
        AppSettings.getInstance().notifyLastConnectionChanged()
    }

    private fun isLocalOrSerialConnection(connection: ActiveConnection): Boolean {
        return connection.type === ConnectionType.local || connection.type === ConnectionType.serial
    }

    /**
     * Parses environmentVariables as a JSON object of string pairs with Gson; for example,
     * {"LANG":"C"} gives a map with LANG set to C. A null value or a value that Gson maps to null
     * gives an empty map. A parse error is reported to the crash reporter and also gives an empty
     * map.
     */
    private fun getEnvVariablesMap(properties: SshProperties): Map<String, String> {
        val type: Type = object : TypeToken<MutableMap<String?, String?>?>() {}.type
        val vars = properties.environmentVariables
        try {
            val envVariables: Map<String, String>? = Gson().fromJson(vars, type)
            if (envVariables != null) {
                return envVariables
            }
        } catch (ignored: Throwable) {
            CrashReporter.INSTANCE.reportException(ignored)
        }
        return HashMap()
    }

    companion object {
        private const val TAG: String = "TerminalSessionHelper"
        private const val CONNECT_COMMAND: String = "CONNECT"
        private const val MOSH_COMMAND: String = "MOSH"
        /**
         * The Mosh server reply must split into exactly this many whitespace-separated tokens.
         */
        private const val COMMAND_MOSH_SPLIT_SIZE: Int = 4
        private const val COMMAND_KEY_LENGTH: Int = 22

        /**
         * The token positions below describe the parsed reply: marker at 0, connect word at 1,
         * port at 2 and key at 3.
         */
        private const val COMMAND_MOSH_POSITION: Int = 0
        private const val COMMAND_CONNECT_POSITION: Int = 1
        private const val COMMAND_PORT_POSITION: Int = 2
        private const val COMMAND_KEY_POSITION: Int = 3

        /**
         * Run by execStartMoshServer when the connection has no custom Mosh server command.
         */
        private const val MOSH_SERVER_COMMAND_DEFAULT: String = "mosh-server new -s -l LANG=en_US.UTF-8"

        /**
         * Used as the SSH host once a host chain has opened a local port for this connection.
         */
        private const val localHostAddress: String = "127.0.0.1"
    }
}
