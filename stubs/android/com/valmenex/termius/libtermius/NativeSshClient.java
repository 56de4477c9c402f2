// Stand-in for the native library behind SshClient's native methods (not served). It hands the
// SSH work on to jsch: password, key and passphrase, keyboard-interactive, known hosts and host-key questions,
// keep-alive, proxy, environment, agent forwarding, shell, exec and local port forwarding. The Robolectric shadow ShadowSshClient routes
// the native methods of each SshClient to its own instance of this class.
package com.valmenex.termius.libtermius;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class NativeSshClient {
    /** Error types handed to onError: the connection or authentication failed, or a channel did. */
    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_AUTH = 2;
    public static final int ERROR_CHANNEL = 3;

    private SshClient.ISshOptions options;
    private JSch jsch;
    private Session session;

    public void connect(SshClient.ISshOptions options) {
        this.options = options;
        try {
            jsch = new JSch();
            String[] knownHosts = options.getKnownhosts();
            if (knownHosts != null) {
                jsch.setKnownHosts(new ByteArrayInputStream(
                        String.join("\n", knownHosts).getBytes(StandardCharsets.UTF_8)));
            }
            if (options.getPrivateKey() != null && !options.getPrivateKey().isEmpty()) {
                jsch.addIdentity("key", bytes(options.getPrivateKey()), bytes(options.getPublicKey()),
                        bytes(options.getPassphrase()));
            }
            session = jsch.getSession(options.getUsername(), options.getHost(), options.getPort());
            if (options.getPassword() != null) {
                session.setPassword(options.getPassword());
            }
            session.setConfig("StrictHostKeyChecking", "ask");
            session.setUserInfo(new Prompts());
            if (options.enableLogging()) {
                session.setLogger(new Logger() {
                    public boolean isEnabled(int level) { return true; }
                    public void log(int level, String message) { options.onLogMessage(0, level, message); }
                });
            }
            if (options.getKeepaliveInterval() > 0) {
                session.setServerAliveInterval(options.getKeepaliveInterval() * 1000);
            }
            session.setProxy(proxy(options.getProxyOptions()));
            session.connect();
            options.onConnect();
        } catch (Exception e) {
            String message = String.valueOf(e.getMessage());
            boolean auth = message.startsWith("Auth") || message.contains("reject HostKey");
            options.onError(auth ? ERROR_AUTH : ERROR_CONNECT, 0, message);
        }
    }

    public void shell(SshClient.IShellOptions shellOptions) {
        try {
            ChannelShell channel = (ChannelShell) session.openChannel("shell");
            PtyOptions pty = shellOptions.getPtyOptions();
            if (pty != null) {
                channel.setPtyType(pty.getEmulationType(), pty.getColumns(), pty.getRows(), 0, 0);
            }
            Map<String, String> environment = options.getEnvironmentVariables();
            if (environment != null) {
                for (Map.Entry<String, String> variable : environment.entrySet()) {
                    channel.setEnv(variable.getKey(), variable.getValue());
                }
            }
            SshClient.IAgentOptions agent = shellOptions.getAgentOptions();
            boolean forwarding = agent != null && agent.isEnabled();
            if (forwarding) {
                // The options fill the agent's store; the forwarded agent offers those keys.
                agent.onComplete(true);
                for (String[] key : agent.getStorage().getKeys()) {
                    jsch.addIdentity("agent", bytes(key[1]), bytes(key[0]), bytes(key[2]));
                }
            }
            channel.setAgentForwarding(forwarding);
            InputStream in = channel.getInputStream();
            OutputStream out = channel.getOutputStream();
            channel.connect();
            shellOptions.onReady(new RemoteTerminal() {
                public void write(byte[] data) {
                    try {
                        out.write(data);
                        out.flush();
                    } catch (Exception e) {
                        options.onError(ERROR_CHANNEL, 0, String.valueOf(e.getMessage()));
                    }
                }

                public void resize(int columns, int rows, int widthPx, int heightPx) {
                    channel.setPtySize(columns, rows, widthPx, heightPx);
                }
            });
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = in.read(buffer)) >= 0; ) {
                        byte[] data = new byte[n];
                        System.arraycopy(buffer, 0, data, 0, n);
                        shellOptions.onData(data);
                    }
                    waitClosed(channel);
                } catch (Exception ignored) {
                    // The channel closed under the reader.
                }
                int exitStatus = channel.getExitStatus();
                channel.disconnect();
                shellOptions.onDisconnect(exitStatus);
            }, "ssh-shell");
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            options.onError(ERROR_CHANNEL, 0, String.valueOf(e.getMessage()));
        }
    }

    public void exec(SshClient.IExecOptions execOptions) {
        try {
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(execOptions.getCommand());
            InputStream in = channel.getInputStream();
            channel.connect();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                output.write(buffer, 0, n);
            }
            waitClosed(channel);
            int exitStatus = channel.getExitStatus();
            channel.disconnect();
            execOptions.onComplete(exitStatus, output.toByteArray());
        } catch (Exception e) {
            execOptions.onError(ERROR_CHANNEL, 0, String.valueOf(e.getMessage()));
        }
    }

    /** Local forwarding only: the bind address and port on this side reach host:hostPort through the server. */
    public void portForwarding(int version, SshClient.IPortForwardingOptions forwardingOptions) {
        if (version != SshClient.PORT_FORWARDING_LOCAL) {
            forwardingOptions.onError(ERROR_CHANNEL, 0, "Only local port forwarding is supported");
            return;
        }
        try {
            session.setPortForwardingL(forwardingOptions.getBindAddress(), forwardingOptions.getPort(),
                    forwardingOptions.getHost(), forwardingOptions.getHostPort());
            forwardingOptions.onReady(new PortForwarding());
        } catch (Exception e) {
            forwardingOptions.onError(ERROR_CHANNEL, 0, String.valueOf(e.getMessage()));
        }
    }

    public void close() {
        if (session != null && session.isConnected()) {
            session.disconnect();
            options.onDisconnect();
        }
    }

    private static void waitClosed(Channel channel) throws InterruptedException {
        while (!channel.isClosed()) {
            Thread.sleep(10);
        }
    }

    private static Proxy proxy(ProxyOptions proxy) {
        if (proxy == null || proxy.getHost() == null) {
            return null;
        }
        switch (proxy.getType()) {
            case ProxyOptions.TYPE_HTTP:
                ProxyHTTP http = new ProxyHTTP(proxy.getHost(), proxy.getPort());
                http.setUserPasswd(proxy.getUsername(), proxy.getPassword());
                return http;
            case ProxyOptions.TYPE_SOCKS4:
                ProxySOCKS4 socks4 = new ProxySOCKS4(proxy.getHost(), proxy.getPort());
                socks4.setUserPasswd(proxy.getUsername(), proxy.getPassword());
                return socks4;
            default:
                ProxySOCKS5 socks5 = new ProxySOCKS5(proxy.getHost(), proxy.getPort());
                socks5.setUserPasswd(proxy.getUsername(), proxy.getPassword());
                return socks5;
        }
    }

    private static byte[] bytes(String text) {
        return text == null || text.isEmpty() ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /** Hands jsch's questions to the options and waits for the answer. */
    private final class Prompts implements UserInfo, UIKeyboardInteractive {
        public String getPassphrase() { return options.getPassphrase(); }

        public String getPassword() { return options.getPassword(); }

        // A password or passphrase that failed is not tried again: onError tells the caller.
        public boolean promptPassword(String message) { return false; }

        public boolean promptPassphrase(String message) { return false; }

        public void showMessage(String message) {}

        public boolean promptYesNo(String message) {
            CountDownLatch answered = new CountDownLatch(1);
            boolean[] accepted = {false};
            HostKey key = session.getHostKey();
            options.onKnownhostsRequest(new KnownhostsRequest() {
                public String getMessage() { return message; }

                public String getHostname() { return key.getHost(); }

                public String getPublicKey() { return key.getType() + " " + key.getKey(); }

                public void accept() { accepted[0] = true; answered.countDown(); }

                public void reject() { answered.countDown(); }
            });
            await(answered);
            return accepted[0];
        }

        public String[] promptKeyboardInteractive(String destination, String name,
                String instruction, String[] prompts, boolean[] echo) {
            CountDownLatch answered = new CountDownLatch(1);
            String[][] responses = {null};
            options.onKeyboardInteractive(new KeyboardInteractiveRequest() {
                public String getName() { return name; }

                public String getInstruction() { return instruction; }

                public String[] getPrompts() { return prompts; }

                public boolean[] getEcho() { return echo; }

                public void setResponses(String[] answers) { responses[0] = answers; answered.countDown(); }

                public void cancel() { answered.countDown(); }
            });
            await(answered);
            return responses[0];
        }

        private void await(CountDownLatch latch) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
