/*
 * Builds a one-off SSH transport that runs a single command through SshClient.exec and hands its
 * output back as text. connect() registers the transport as the options' connection callback and
 * connects on a daemon thread. onConnected reports the connection and starts the exec, and
 * onComplete decodes the output, passes it to onResult and disconnects.
 */
package com.valmenex.termius.libtermius.wrappers.arch

import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory
import com.valmenex.termius.libtermius.SshClient
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import termcore.lib.terminal.emulator.config.transport.TerminalTransport
import termcore.lib.terminal.emulator.config.types.TransportType
import java.nio.charset.StandardCharsets

/**
 * Runs the command that starts mosh-server over an SSH exec channel, with the SSH options the
 * exec session hands in, and passes its output to onResult. A connection that fails reports
 * error type 2, as the library's authentication errors do.
 */
class StartMoshExecCommand(
    private val command: String,
    private val isInteractive: Boolean,
    private val onResult: (String) -> Boolean,
    private val onCommandError: (Int, Int, String?) -> Unit,
) : TransportFactory<TerminalTransport> {
    /**
     * Must be set before connect() runs; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var options: SshOptions

    override fun create(): TerminalTransport = object : TerminalTransport(), SshClient.IExecOptions,
        SshOptions.ConnectionCallback {
        private var client: SshClient? = null

        override fun getTransportType(): TransportType = TransportType.SSH

        override fun connect() {
            options.setConnectionCallback(this)
            val thread = Thread({
                val sshClient = SshClient()
                client = sshClient
                sshClient.connect(options)
            }, "mosh-server-exec")
            thread.isDaemon = true
            thread.start()
        }

        override fun onConnected() {
            callback.onConnected()
            client?.exec(this)
        }

        // The client is closed and cleared first, so isConnected() is already false when the error
        // and the failure are reported.
        override fun onFailed(message: String?) {
            client?.close()
            client = null
            logs.add(message.toString())
            onCommandError(2, 0, message)
            callback.onFailed(java.io.IOException(message))
        }

        override fun onComplete(exitStatus: Int, data: ByteArray) {
            // Output is decoded as UTF-8; the Boolean that onResult returns is not used here.
            onResult(String(data, StandardCharsets.UTF_8))
            disconnect()
        }

        // Errors are logged and forwarded but leave the client open.
        override fun onError(type: Int, code: Int, message: String?) {
            logs.add(message.toString())
            onCommandError(type, code, message)
        }

        override fun getCommand(): String = this@StartMoshExecCommand.command

        override fun getShortName(): String = "mosh-server"

        override fun disconnect() {
            client?.close()
            client = null
            callback.onDisconnected()
        }

        // Input from the terminal is dropped.
        override fun write(data: ByteArray) {}

        // True from the moment the connect thread stores the client until disconnect() or onFailed
        // clears it.
        override fun isConnected(): Boolean = client != null
    }
}
