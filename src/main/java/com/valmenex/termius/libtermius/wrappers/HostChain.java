package com.valmenex.termius.libtermius.wrappers;

import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.termius.libtermius.PortForwarding;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts an SSH connection goes through: each is reached through the port the one before
 * forwards, and the last forwards a local port to the target, which the session then connects to.
 * A jump host is a stored host, reached at its address with the port and user of its SSH config;
 * its prompts are the usual ones.
 */
public class HostChain {
    private static final String LOCAL_HOST = "127.0.0.1";

    /**
     * One connection per host id of the chaining host, in its order. An id with no stored SSH
     * connection gives an SSH connection with a null host, which connect() fails on its thread.
     */
    private final List<Connection> hops = new ArrayList<>();
    /**
     * Guarded by its own lock, which connect() also holds for its closed check, so no client is
     * added after close() has emptied the list.
     */
    private final List<SshClient> clients = new ArrayList<>();
    private final String targetHost;
    private final int targetPort;
    private final SshOptions.LibTermiusResultListener listener;
    private final InfoActivityController infoController;
    /**
     * Zero until start() files the chain with the session manager.
     */
    private int id;
    /**
     * Volatile because close() sets it while connect threads and connection callbacks read it.
     */
    private volatile boolean closed;

    public HostChain(HostAppModel chainingHost, String targetHost, int targetPort,
                     SshOptions.LibTermiusResultListener listener, InfoActivityController infoController) {
        for (Long hostId : chainingHost.getHostList()) {
            Connection hop = App.getInstance().getHostDBAdapter().getSshConnection(hostId);
            hops.add(hop != null ? hop : new Connection(null, ConnectionType.ssh));
        }
        this.targetHost = targetHost;
        this.targetPort = targetPort;
        this.listener = listener;
        this.infoController = infoController;
    }

    /** Files the chain with the session manager and connects its first jump host. */
    public void start() {
        id = SessionManager.getInstance().addHostChain(this);
        // hops.get(0) throws if the chaining host lists no hosts.
        connect(0, hops.get(0));
    }

    private void connect(int index, Connection hop) {
        SshOptions[] options = new SshOptions[1];
        options[0] = new SshOptions(hop, new HopListener(index, hop), infoController, id, false);
        SshClient client = new SshClient();
        // Checked under the clients lock: after close() no new client is kept and the hop is not
        // connected.
        synchronized (clients) {
            if (closed) return;
            clients.add(client);
        }
        // When a hop connects, it sets up the next forward; when it fails, its options report the
        // message and the whole chain fails.
        options[0].setConnectionCallback(new SshOptions.ConnectionCallback() {
            public void onConnected() {
                forward(index, client, options[0]);
            }

            public void onFailed(String message) {
                options[0].onFailed(message);
                fail();
            }
        });
        // A hop with no address, as made for a host id with no stored connection, fails here
        // without a connect attempt.
        Thread thread = new Thread(() -> {
            if (hop.getHost() == null) {
                options[0].onFailed("The jump host has no address");
                fail();
            } else {
                client.connect(options[0]);
            }
        }, "host-chain");
        thread.setDaemon(true);
        thread.start();
    }

    /** Forwards a free local port to the next jump host, or the target after the last one. */
    private void forward(int index, SshClient client, SshOptions options) {
        // For example, with three hops, index 2 is last and forwards to targetHost:targetPort,
        // while index 0 forwards to the second hop's address and its SSH port.
        boolean last = index == hops.size() - 1;
        String host = last ? targetHost : hops.get(index + 1).getHost();
        int port = last ? targetPort : hops.get(index + 1).getSafeSshProperties().getPort();
        int localPort;
        // Binding port 0 on loopback asks the system for a free port. The probe socket closes when
        // the try block ends, leaving the number for the forward to bind.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(LOCAL_HOST))) {
            localPort = probe.getLocalPort();
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null" rather than passing null.
            options.onFailed(String.valueOf(e.getMessage()));
            fail();
            return;
        }
        client.portForwarding(SshClient.PORT_FORWARDING_LOCAL, new SshClient.IPortForwardingOptions() {
            public void onError(int type, int code, String message) {
                options.onFailed(message);
                fail();
            }

            public void onReady(PortForwarding pf) {
                // After the last hop, the caller gets the chain id and the local port that its
                // session should connect to.
                if (last) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onChainConnected(id, localPort));
                } else {
                    Connection next = hops.get(index + 1).cloneConnection();
                    next.setHost(LOCAL_HOST);
                    next.getSafeSshProperties().setPort(localPort);
                    connect(index + 1, next);
                }
            }

            public void onDisconnect() {
            }

            // The local side binds on loopback only, at localPort, and the hop connects on to
            // host:port.
            public String getBindAddress() {
                return LOCAL_HOST;
            }

            public String getHost() {
                return host;
            }

            public int getHostPort() {
                return port;
            }

            public int getPort() {
                return localPort;
            }
        });
    }

    private void fail() {
        // closeHostChainSession removes the chain from the register and calls close(), which sets
        // closed, so a later failure stops here and reports nothing more.
        if (closed) return;
        SessionManager.getInstance().closeHostChainSession(id);
        new Handler(Looper.getMainLooper()).post(listener::onCancel);
    }

    /** Closes the connections to the jump hosts. */
    public void close() {
        // Set before the lock is taken, so a connect() waiting on the lock sees closed and keeps
        // no new client.
        closed = true;
        synchronized (clients) {
            // Clearing the list means a second close() closes no client twice.
            for (SshClient client : clients) client.close();
            clients.clear();
        }
    }

    /** A jump host asks its user what any SSH connection asks: a new identity connects it again. */
    private class HopListener implements SshOptions.LibTermiusResultListener {
        private final int index;
        private final Connection hop;

        HopListener(int index, Connection hop) {
            this.index = index;
            this.hop = hop;
        }

        /**
         * A cancelled prompt on any hop fails the whole chain.
         */
        public void onCancel() {
            fail();
        }

        public void onSetPassphrase(String passphrase) {
        }

        /**
         * The retry clones the connection this listener was made with, which for a later hop is
         * already the loopback copy, so it goes through the same forward. Nothing is retried once
         * the chain is closed.
         */
        public void onSetIdentity(Identity identity) {
            if (closed) return;
            Connection retry = hop.cloneConnection();
            retry.getSafeSshProperties().setIdentity(identity);
            connect(index, retry);
        }

        public void onConnectionTypeSelected(ConnectionType connectionType, boolean shouldSave) {
        }

        public void onChainConnected(Integer connectionOpenedDBId, int localPort) {
        }

        public void onRetry(Integer connId) {
        }
    }
}
