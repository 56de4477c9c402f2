package com.valmenex.termius.libtermius.wrappers.arch

import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory
import termcore.lib.terminal.emulator.config.transport.TerminalTransport
import termcore.lib.terminal.emulator.config.types.TransportType

/**
 * Runs the command that starts mosh-server. Mosh needs a UDP client that no served package
 * provides, so this build reports the command as failed (error type 2) instead of running it.
 */
class StartMoshExecCommand(
    private val command: String,
    private val isInteractive: Boolean,
    private val onResult: (String) -> Boolean,
    private val onCommandError: (Int, Int, String?) -> Unit,
) : TransportFactory<TerminalTransport> {
    override fun create(): TerminalTransport = object : TerminalTransport() {
        override fun getTransportType() = TransportType.MOSH
        override fun connect() {
            val message = "Mosh is not available in this build: $command"
            logs.add(message)
            onCommandError(2, 0, message)
        }
        override fun disconnect() {}
        override fun write(data: ByteArray) {}
        override fun isConnected() = false
    }
}
