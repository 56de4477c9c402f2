/*
 * Tests single connections of each kind against local peers, and holds the helpers that the other
 * session tests import. A connection's prompts arrive as activity intents started on the
 * Robolectric application. nextPrompt takes them one at a time and checks each action; answer
 * sends a result straight to the intent's ResultReceiver, while answerInPrompt goes through the
 * prompt activity's own views. await and awaitLine poll with the main looper idled between tries,
 * because the session posts its work to the main thread. Each test opens its session through the
 * shared SessionManager, and stopServer closes all of them before the SSH server stops.
 */
package com.valmenex.termius.libtermius.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;
import com.server.auditor.ssh.client.terminal.session.transports.local.LocalTransportFactory;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import termcore.lib.terminal.session.TerminalSession;
import termcore.lib.terminal.session.common.model.AbstractSession;

@RunWith(RobolectricTestRunner.class)
public class TerminalSessionHelperTest {
    private SshServer server;
    /**
     * The callbacks do nothing; tests follow a session through its prompts and the SessionManager
     * instead.
     */
    private final SessionCreatedListener listener = new SessionCreatedListener() {
        public void onSessionConnected(AbstractSession<?> session) {}

        public void onSessionDisconnected(AbstractSession<?> session) {}

        public void onSessionConnectFailed(int messageId) {}
    };

    /** A remote shell that greets the user and stays open. */
    private static Command greeter() {
        // The greeting uses the USER variable, which the server sets to the logged-in name, so a
        // login as alice shows "hello alice".
        return new Command() {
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
        };
    }

    @Before
    public void startServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any user name is accepted with the password "secret"; keyboard-interactive is turned off
        // below, so a password login goes through this check.
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setKeyboardInteractiveAuthenticator(null);
        server.setShellFactory(channel -> greeter());
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    /**
     * The password goes into the identity: "secret" logs in directly, and the server refuses
     * anything else.
     */
    private int open(String password) {
        Connection connection = new Connection("127.0.0.1", ConnectionType.ssh);
        connection.getSafeSshProperties().setPort(server.getPort());
        connection.getSafeSshProperties().setIdentity(new Identity("alice", password));
        return SessionManager.getInstance().openTerminalSession(connection, new TerminalParameters(24, 80, 0, 0), listener);
    }

    /** The next prompt the connection opens, waited for while the main thread runs its tasks. */
    public static Intent nextPrompt(String action) throws InterruptedException {
        // Makes up to 500 tries with a 10 ms sleep after each, about five seconds of waiting; each
        // try idles the main looper so that posted startActivity calls run, then takes the next
        // started intent.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                // The first intent found must carry the expected action, so a prompt that arrives
                // out of order fails the test instead of being skipped.
                assertEquals(action, intent.getAction());
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No prompt " + action);
    }

    public static void answer(Intent prompt, int code, Bundle data) {
        // Sends the result straight to the receiver in EXTRA_RESULT_HANDLER without building the
        // activity; the idle afterwards runs whatever the result posts to the main thread.
        ResultReceiver receiver = prompt.getParcelableExtra(KeyboardInteractiveRequestActivity.EXTRA_RESULT_HANDLER);
        receiver.send(code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the prompt as the user does: in the prompt activity, typing and pressing the positive button. */
    public static void answerInPrompt(Intent prompt, String typed) {
        KeyboardInteractiveRequestActivity activity =
                Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, prompt).setup().get();
        // Text is typed only when it is given; with null the positive button is clicked on the
        // prompt as it stands, as done for the host-key prompt.
        if (typed != null) ((EditText) activity.findViewById(R.id.password_edit_text)).setText(typed);
        activity.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition on the test thread up to 500 times, idling the main looper before each
     * check, and throws an error naming what never came true.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("Never: " + what);
    }

    static void awaitLine(int id, int row, String text) throws InterruptedException {
        await("row " + row + " shows " + text, () -> {
            // The session is looked up on every try because it may not be registered yet or may
            // already be gone; a missing session counts as not yet.
            vt.terminal.core.session.TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
            // The row must equal the text exactly as getLine returns it.
            return session != null && session.getEmulator().getLine(row).equals(text);
        });
    }

    /** A Telnet peer on loopback: it greets, then answers the first line it reads. */
    public static void startTelnetPeer(java.net.ServerSocket peer) {
        Thread thread = new Thread(() -> {
            // Serves one client only, and the socket closes when the try block ends.
            try (java.net.Socket socket = peer.accept()) {
                OutputStream out = socket.getOutputStream();
                out.write("welcome\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                StringBuilder line = new StringBuilder();
                // Printable bytes only: the client's option negotiation is left out.
                for (int b; (b = socket.getInputStream().read()) >= 0 && b != '\r'; ) {
                    // For "ping\r" the loop stops at the carriage return and keeps "ping", so the
                    // peer answers "you said ping".
                    if (b >= 32 && b < 127) line.append((char) b);
                }
                out.write(("you said " + line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                // Blocks until the client sends more or closes, which keeps the connection open
                // while the test reads the screen.
                socket.getInputStream().read();
            } catch (java.io.IOException ignored) {
                // The session closed the connection.
            }
        });
        // The thread is a daemon, so a peer still blocked in accept or read does not keep the JVM
        // from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void passwordConnectionShowsTheRemoteOutputAfterTheHostKeyIsAccepted() throws Exception {
        int id = open("secret");
        Intent hostKey = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO);
        // The host-key prompt's message names the server's address.
        assertTrue(hostKey.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE).contains("127.0.0.1"));
        answerInPrompt(hostKey, null);

        awaitLine(id, 0, "hello alice");
        // A success prompt follows the login, and the manager then reports exactly one active
        // terminal connection.
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);
        assertEquals(1, SessionManager.getInstance().getActiveTerminalConnection().size());
    }

    @Test
    public void wrongPasswordAsksForThePasswordAgain() throws Exception {
        // The server refuses "wrong", so after the yes/no prompt the client asks for the password,
        // and typing "secret" in that prompt lets the greeting appear.
        int id = open("wrong");
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        answerInPrompt(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD), "secret");

        awaitLine(id, 0, "hello alice");
    }

    @Test
    public void rejectedHostKeyClosesTheSession() throws Exception {
        open("secret");
        Intent hostKey = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO);
        // The same receiver gets two results, code 2 and then code 9, after which the session must
        // drop out of the manager's list of ids.
        answer(hostKey, 2, null);
        answer(hostKey, 9, null);

        await("the session is closed", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void localShellRunsACommand() throws Exception {
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit()
                .putString(LocalTransportFactory.SHELL_PATH_SETTING, "/bin/sh").apply();
        int id = SessionManager.getInstance().openTerminalSession(new Connection("localhost", ConnectionType.local),
                new TerminalParameters(24, 80, 0, 0), listener);
        TerminalSession session = (TerminalSession) SessionManager.getInstance().getTerminalSession(id);
        // Input is written only once the session reports that it is connected.
        await("the shell runs", session::isConnected);
        // The shell's arithmetic expansion turns $((1+2)) into 3, so row 0 must read "sum=3".
        session.write("echo sum=$((1+2))\r");

        awaitLine(id, 0, "sum=3");
    }

    @Test
    public void telnetSessionShowsThePeersOutputAndSendsTheInput() throws Exception {
        // Port 0 and a backlog of 1 on loopback give one free local port for the single peer, and
        // try-with-resources closes the listener after the test.
        try (java.net.ServerSocket peer = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            startTelnetPeer(peer);
            Connection connection = new Connection("127.0.0.1", ConnectionType.telnet);
            connection.getSafeTelnetProperties().setPort(peer.getLocalPort());
            int id = SessionManager.getInstance().openTerminalSession(connection, new TerminalParameters(24, 80, 0, 0), listener);

            awaitLine(id, 0, "welcome");
            ((TerminalSession) SessionManager.getInstance().getTerminalSession(id)).write("ping\r");
            awaitLine(id, 1, "you said ping");
        }
    }
}
