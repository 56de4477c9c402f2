/*
 * Builds terminal transports that run an interactive SSH shell through SshClient, all sharing one
 * SshOptions plus the PTY and agent options set before create(). Each ShellTransport registers
 * itself as the options' connection callback and connects on a daemon thread. It opens the shell
 * once onConnected arrives, and onReady then stores the RemoteTerminal that write, resize and
 * isConnected go through. A closed flag and a lock on the transport keep disconnect() and a
 * connect in progress from missing each other. A size asked for before the shell is ready is
 * replayed once it is.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;
import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.RemoteTerminal;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.util.Map;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/** Makes the SSH shell transport: SshClient connects with the options, then opens a shell. */
public class ShellTransportCreator implements TransportFactory<TerminalTransport> {
    /**
     * Shared by every transport this creator makes; each connect() points its callback at the
     * newest transport.
     */
    private final SshOptions options;
    private PtyOptions ptyOptions;
    private AgentOptions agentOptions;

    public ShellTransportCreator(SshOptions options) {
        this.options = options;
    }

    /** The shell's environment and proxy are the options' own (Pro features, set there). */
    public void setEnvVariables(Map<String, String> envVariables) {
    }

    public void setCanGetOsType(boolean canGetOsType) {
    }

    public void setCanParseHistory(boolean canParseHistory) {
    }

    public void setPtyOptions(PtyOptions ptyOptions) {
        this.ptyOptions = ptyOptions;
    }

    public void setAgentOptions(AgentOptions agentOptions) {
        this.agentOptions = agentOptions;
    }

    public void setProxy(Proxy proxy) {
    }

    @Override
    public TerminalTransport create() {
        return new ShellTransport();
    }

    private class ShellTransport extends TerminalTransport implements SshOptions.ConnectionCallback, SshClient.IShellOptions {
        private volatile SshClient client;
        private volatile RemoteTerminal terminal;
        /** Set once disconnect() is called, so a connect still in progress is dropped. */
        private volatile boolean closed;
        /** A size asked for before the shell was ready: rows, columns, width and height. */
        private int[] pendingSize;

        @Override
        public TransportType getTransportType() {
            return TransportType.SSH;
        }

        @Override
        public void connect() {
            // Cleared so a transport that was disconnected earlier can connect again.
            closed = false;
            options.setConnectionCallback(this);
            Thread thread = new Thread(() -> {
                SshClient newClient = new SshClient();
                // Checking closed and storing the client under the lock that disconnect() takes
                // means one of two things happens: either disconnect() sees this client and closes
                // it, or this thread sees closed and never connects.
                synchronized (ShellTransport.this) {
                    if (closed) return;
                    client = newClient;
                }
                newClient.connect(options);
            }, "ssh-connect");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void onConnected() {
            // disconnect() came after the client was stored but before authentication finished, so
            // the client is closed instead of a shell being opened.
            if (closed) {
                client.close();
                return;
            }
            client.shell(this);
        }

        @Override
        public void onFailed(String message) {
            // The SSH log lines are copied into the transport's logs before the failure is
            // reported.
            logs.addAll(options.getLogger().getLogs());
            callback.onFailed(new IOException(message));
        }

        @Override
        public void onReady(RemoteTerminal terminal) {
            // Same lock as resize(): a resize either lands in pendingSize before this block and is
            // replayed here, or runs after it and reaches the terminal directly. E.g. resize(24,
            // 80, 960, 480) before the shell is ready stores {24, 80, 960, 480}, replayed as
            // resize(80, 24, 960, 480).
            synchronized (this) {
                this.terminal = terminal;
                if (pendingSize != null) {
                    terminal.resize(pendingSize[1], pendingSize[0], pendingSize[2], pendingSize[3]);
                }
            }
            callback.onConnected();
        }

        @Override
        public void onData(byte[] data) {
            callback.onData(data, 0, data.length);
        }

        @Override
        public void onDisconnect(int status) {
            // Clearing the terminal makes isConnected() false and makes write() drop its data.
            terminal = null;
            client.close();
            callback.onDisconnected();
        }

        @Override
        public SshClient.IAgentOptions getAgentOptions() {
            return agentOptions;
        }

        @Override
        public PtyOptions getPtyOptions() {
            return ptyOptions;
        }

        @Override
        public void disconnect() {
            SshClient current;
            synchronized (this) {
                closed = true;
                current = client;
            }
            if (current != null) current.close();
        }

        @Override
        public void write(byte[] data) {
            // Read once into a local, so the null check and the write see the same terminal even
            // if onDisconnect clears it meanwhile.
            RemoteTerminal remote = terminal;
            if (remote != null) remote.write(data);
        }

        @Override
        public boolean isConnected() {
            return terminal != null;
        }

        @Override
        public synchronized void resize(int rows, int columns, int widthPx, int heightPx) {
            RemoteTerminal remote = terminal;
            if (remote != null) {
                remote.resize(columns, rows, widthPx, heightPx);
            } else {
                pendingSize = new int[]{rows, columns, widthPx, heightPx};
            }
        }
    }
}
