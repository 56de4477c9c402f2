/*
 * Checks that an SSH session whose stored settings name a jump host is routed through that host,
 * and that the route depends on an account setting. Two in-process SSH servers on loopback act as
 * the jump host and the target. start() stores the jump host and links it to the target's settings
 * id in the chain_hosts table. open() connects to the target with that settings id, and each test
 * answers the prompts in the exact order the connection raises them, since nextPrompt fails on any
 * other action. Both tests end by checking how many sessions the jump server holds.
 */
package com.valmenex.termius.libtermius.wrappers;

import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.answer;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.await;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.awaitLine;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.nextPrompt;

import android.content.ContentValues;
import android.os.Bundle;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import termcore.lib.terminal.session.common.model.AbstractSession;

@RunWith(RobolectricTestRunner.class)
public class HostChainTest {
    /**
     * Settings id shared by the chain_hosts row written in start() and the target connection built
     * in open(); this one value is what links the two.
     */
    private static final long SSH_CONFIG = 7;
    private SshServer jump;
    private SshServer target;

    /**
     * Builds and starts a server that accepts only the given user and password; both servers are
     * made here, so the jump host and the target differ only in their credentials.
     */
    private static SshServer server(String user, String password) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, and getPort() reports the real one once start()
        // has run, so the connections read it only after the servers start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        // With keyboard-interactive cleared, a password login goes through the password
        // authenticator above.
        server.setKeyboardInteractiveAuthenticator(null);
        // The jump host has to allow port forwarding so the client can reach the target through
        // it; this filter accepts every request.
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        // Each shell writes "hello " plus the USER variable, which the server sets to the
        // logged-in name, and never exits, so the session stays open; on the target the greeting
        // reads "hello alice".
        server.setShellFactory(channel -> new Command() {
            private OutputStream out;

            public void setInputStream(java.io.InputStream in) {}

            public void setOutputStream(OutputStream out) { this.out = out; }

            public void setErrorStream(OutputStream err) {}

            public void setExitCallback(org.apache.sshd.server.ExitCallback callback) {}

            public void start(org.apache.sshd.server.channel.ChannelSession channel,
                    org.apache.sshd.server.Environment env) throws java.io.IOException {
                out.write(("hello " + env.getEnv().get("USER") + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }

            public void destroy(org.apache.sshd.server.channel.ChannelSession channel) {}
        });
        server.start();
        return server;
    }

    @Before
    public void start() throws Exception {
        jump = server("bob", "jump");
        target = server("alice", "secret");
        // The target's SSH settings go through the jump host, a stored host with its port and user.
        Connection jumpHost = new Connection("127.0.0.1", ConnectionType.ssh);
        jumpHost.getSafeSshProperties().setPort(jump.getPort());
        // The jump identity has no password, so the client has to ask for it, which is the
        // password prompt in the first test.
        jumpHost.getSafeSshProperties().setIdentity(new Identity("bob", null));
        ContentValues chain = new ContentValues();
        chain.put("ssh_config_id", SSH_CONFIG);
        // The id that postItem returns becomes the host id of the chain row, tying the stored jump
        // host to SSH_CONFIG.
        chain.put("host_id", App.getInstance().getHostApiAdapter().postItem(jumpHost));
        App.getInstance().getDbHelper().getWritableDatabase().insert("chain_hosts", null, chain);
    }

    @After
    public void stop() throws Exception {
        // The session manager is a shared instance, so its sessions are closed before the servers
        // stop and none carries over into the next test.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        jump.stop(true);
        target.stop(true);
    }

    private int open() {
        Connection connection = new Connection("127.0.0.1", ConnectionType.ssh);
        // Setting the db id to SSH_CONFIG ties this connection to the chain row; the identity
        // carries the target's password, so the target raises no password prompt.
        connection.getSafeSshProperties().setDbId(SSH_CONFIG);
        connection.getSafeSshProperties().setPort(target.getPort());
        connection.getSafeSshProperties().setIdentity(new Identity("alice", "secret"));
        // Returns the session id that awaitLine and disconnectTerminalSession use; the listener's
        // callbacks do nothing, because the test follows the connection through its prompts
        // instead.
        return SessionManager.getInstance().openTerminalSession(connection, new TerminalParameters(24, 80, 0, 0),
                new SessionCreatedListener() {
                    public void onSessionConnected(AbstractSession<?> session) {}

                    public void onSessionDisconnected(AbstractSession<?> session) {}

                    public void onSessionConnectFailed(int messageId) {}
                });
    }

    @Test
    public void sessionGoesThroughTheJumpHostAndClosesItOnDisconnect() throws Exception {
        // Stores "Premium" as the account user type before opening; the second test leaves it
        // unset, and there the chain is not used.
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit()
                .putString("key_account_user_type", "Premium").commit();
        int id = open();
        // The host chain prompt is only checked for, not answered.
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_HOST_CHAIN);
        // The prompts come in this order: a yes/no prompt, then the password "jump" that the jump
        // server accepts for bob, sent with code 3 under the key "password", then a second yes/no
        // prompt before the target's output appears.
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        Bundle password = new Bundle();
        password.putString("password", "jump");
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD), 3, password);
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);

        awaitLine(id, 0, "hello alice");
        // Exactly one session on the jump server while the target's greeting shows means the
        // target connection runs over it; after the disconnect that count must fall to zero.
        await("one session on the jump host", () -> jump.getActiveSessions().size() == 1);
        SessionManager.getInstance().disconnectTerminalSession(id);
        await("the jump host is left", () -> jump.getActiveSessions().isEmpty());
    }

    @Test
    public void withoutProModeTheChainIsSkipped() throws Exception {
        int id = open();
        // Only one yes/no prompt comes, with no host chain or password prompt before it, since
        // nextPrompt checks each action in turn.
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);

        awaitLine(id, 0, "hello alice");
        // The greeting is shown while the jump server holds no session, so the connection went
        // straight to the target.
        await("the jump host is not used", () -> jump.getActiveSessions().isEmpty());
    }
}
