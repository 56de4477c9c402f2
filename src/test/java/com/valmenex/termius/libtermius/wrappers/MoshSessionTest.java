/*
 * Checks the Mosh path of a connection: after the user picks Mosh, the client runs mosh-server
 * over an SSH exec channel and reads its reply. startServer records every exec command and answers
 * it with a fixed text, so each test controls the reply. connectWithMosh drives the
 * connection-type prompt and the yes/no prompt, then collects the failure prompt that ends the
 * attempt. The tests check the command that was sent, whether the reply's port reaches the failure
 * message, and that no terminal session is left behind.
 */
package com.valmenex.termius.libtermius.wrappers;

import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.answer;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.nextPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;

import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import termcore.lib.terminal.session.common.model.AbstractSession;

@RunWith(RobolectricTestRunner.class)
public class MoshSessionTest {
    private SshServer server;
    /**
     * The server thread adds each exec command it receives; JUnit makes a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> commands = new ArrayList<>();

    /** An SSH server whose exec channel answers each command with the given text. */
    private void startServer(String answer) throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any user name passes as long as the password is "secret".
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setKeyboardInteractiveAuthenticator(null);
        // Only a command factory is set, with no shell factory, so this server serves exec
        // requests alone.
        server.setCommandFactory((channel, command) -> new Command() {
            private OutputStream out;
            private ExitCallback exit;

            public void setInputStream(java.io.InputStream in) {}

            public void setOutputStream(OutputStream out) { this.out = out; }

            public void setErrorStream(OutputStream err) {}

            public void setExitCallback(ExitCallback callback) { exit = callback; }

            public void start(org.apache.sshd.server.channel.ChannelSession channel,
                    org.apache.sshd.server.Environment env) throws java.io.IOException {
                // The command is recorded before the reply is written, then exit status 0 closes
                // the channel, so the client gets the whole reply followed by the end of the
                // command.
                commands.add(command);
                out.write(answer.getBytes(StandardCharsets.UTF_8));
                out.flush();
                exit.onExit(0);
            }

            public void destroy(org.apache.sshd.server.channel.ChannelSession channel) {}
        });
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    /** Opens a connection of no type, picks Mosh in the prompt, accepts the host key; returns the last prompt. */
    private Intent connectWithMosh() throws Exception {
        // A connection of type none makes the client ask which protocol to use, which raises the
        // connection-type prompt below.
        Connection connection = new Connection("127.0.0.1", ConnectionType.none);
        connection.getSafeSshProperties().setPort(server.getPort());
        connection.getSafeSshProperties().setIdentity(new Identity("alice", "secret"));
        SessionManager.getInstance().openTerminalSession(connection, new TerminalParameters(24, 80, 0, 0),
                new SessionCreatedListener() {
                    public void onSessionConnected(AbstractSession<?> session) {}

                    public void onSessionDisconnected(AbstractSession<?> session) {}

                    public void onSessionConnectFailed(int messageId) {}
                });
        Intent type = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_CONNECTION_TYPE);
        // This prompt is answered through its activity, as a user would: the activity is built
        // from the prompt's intent and the Mosh choice is clicked.
        Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, type).setup().get()
                .findViewById(R.id.mosh_layout).performClick();
        // Runs the main-thread tasks that the click posted before the next prompt is polled.
        shadowOf(Looper.getMainLooper()).idle();
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        // In these tests every Mosh attempt ends in a failure prompt, and its message is what the
        // tests inspect.
        return nextPrompt(KeyboardInteractiveRequestActivity.ACTION_FAILED);
    }

    @Test
    public void choosingMoshStartsTheServerOverSshAndHandsItsPortAndKeyToTheTransport() throws Exception {
        // The reply starts with an empty line, so the MOSH CONNECT line is not the first line; the
        // key here is 22 characters long.
        startServer("\r\nMOSH CONNECT 60001 AbCdEfGhIjKlMnOpQrStUv\r\n");
        Intent failed = connectWithMosh();

        // Exactly one command is sent, and it is this one.
        assertEquals(List.of("mosh-server new -s -l LANG=en_US.UTF-8"), commands);
        // The Mosh transport is a stand-in that fails, naming the server's UDP port it was handed.
        assertTrue(failed.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE).contains("127.0.0.1:60001"));
        // After the failure, no terminal session stays registered.
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void anAnswerWithoutAValidKeyFailsBeforeAnyMoshTransport() throws Exception {
        // Same reply shape, but with no leading empty line and with the word "short" as the key.
        startServer("MOSH CONNECT 60001 short\r\n");
        Intent failed = connectWithMosh();

        // Unlike the first test, the failure message does not name port 60001.
        assertTrue(!failed.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE).contains("60001"));
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }
}
