package com.server.auditor.ssh.client.terminal.session.transports.local;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;
import com.server.auditor.ssh.client.terminal.session.transports.StreamTransport;

import java.io.IOException;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/**
 * Runs a shell on this device. The setting "local_shell_path", when set, names the shell in place
 * of the connection's path (e.g. /bin/sh where /system/bin/sh does not exist).
 */
public class LocalTransportFactory implements TransportFactory<TerminalTransport> {
    public static final String SHELL_PATH_SETTING = "local_shell_path";

    private final String localPath;

    public LocalTransportFactory(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public TerminalTransport create() {
        String shell = AppSettings.getInstance().getInsensitiveKeyValueRepository()
                .getString(SHELL_PATH_SETTING, localPath);
        return new StreamTransport() {
            private Process process;

            public TransportType getTransportType() {
                return TransportType.Local;
            }

            protected Object[] open() throws IOException {
                process = new ProcessBuilder(shell).redirectErrorStream(true).start();
                return new Object[]{process.getInputStream(), process.getOutputStream()};
            }

            protected void close() {
                if (process != null) process.destroy();
            }

            /** Without a terminal device the shell reads lines: Enter (CR) ends one. */
            @Override
            public void write(byte[] data) {
                super.write(new String(data).replace('\r', '\n').getBytes());
            }
        };
    }
}
