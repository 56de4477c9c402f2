/*
 * Exercises the terminals list and terminal sessions end to end against an in-process Apache SSHD
 * server on loopback, with Robolectric running the app's drawer activity. The server lets alice in
 * with the password "secret", refuses every public key and runs echoShell as the shell. Tests
 * connect through TerminalsNavigator or the quick connect dialog, then handle the prompts the app
 * raises as KeyboardInteractiveRequestActivity intents, using nextPrompt, answer, answerInPrompt
 * and await from TerminalSessionHelperTest. Each test gets a fresh server and activity, and stop
 * disconnects every session before stopping the server.
 */
package com.server.auditor.ssh.client.terminals;

import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.answer;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.answerInPrompt;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.await;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.nextPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TerminalsFragmentTest {
    private SshServer server;
    private SshNavigationDrawerActivity activity;
    private TerminalsFragment terminals;
    /** The terminal's size ("columns x rows") that the server's shell started with. */
    private volatile String shellSize;

    /** The server's shell: it echoes what is typed, Backspace taking a character back, and answers an "echo" line. */
    private AbstractCommandSupport echoShell() {
        return new AbstractCommandSupport("sh", null) {
            @Override
            public void start(ChannelSession channel, Environment env) throws IOException {
                // Written on a server thread and read by the test thread, hence the volatile
                // field; e.g. a pty of 80 columns and 24 rows gives "80x24".
                shellSize = env.getEnv().get(Environment.ENV_COLUMNS) + "x" + env.getEnv().get(Environment.ENV_LINES);
                super.start(channel, env);
            }

            @Override
            public void run() {
                StringBuilder line = new StringBuilder();
                try {
                    // Reads one byte at a time until end of stream, writing each result back and
                    // flushing at once, so the client sees its typing immediately.
                    for (int b; (b = getInputStream().read()) >= 0; ) {
                        String out = String.valueOf((char) b);
                        if (b == '\r') {
                            // On carriage return a line beginning with "echo " is answered: "echo
                            // hello" yields CR LF, "hello", CR LF, so the answer lands on the next
                            // row; any other line yields only CR LF, and the buffer is cleared.
                            out = line.indexOf("echo ") == 0 ? "\r\n" + line.substring(5) + "\r\n" : "\r\n";
                            line.setLength(0);
                        } else if (b == 127) {
                            // Byte 127 drops the last buffered character, never going below empty,
                            // and "\b \b" erases it on screen.
                            line.setLength(Math.max(0, line.length() - 1));
                            out = "\b \b";
                        } else {
                            line.append((char) b);
                        }
                        getOutputStream().write(out.getBytes(StandardCharsets.UTF_8));
                        getOutputStream().flush();
                    }
                } catch (IOException ignored) {
                    // The session closed the channel.
                }
            }
        };
    }

    /** Logs alice in with "secret" (by password, or keyboard-interactive when it is on); refuses every key. */
    private SshServer server(boolean keyboardInteractive) throws Exception {
        // Port 0 binds a free port, read back with getPort once the server has started.
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        // A new provider gives the server a new host key, which is how a test makes a known host's
        // key change.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> false);
        // Removing keyboard-interactive leaves password and public key, so a refused key falls
        // back to the password prompt.
        if (!keyboardInteractive) server.setKeyboardInteractiveAuthenticator(null);
        // Each shell channel gets its own echoShell instance.
        server.setShellFactory(channel -> echoShell());
        server.start();
        return server;
    }

    @Before
    public void start() throws Exception {
        server = server(false);
        AppSettings.getInstance().setOnboardingCompleted(true);
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.terminals_item, 0);
        // Runs the drawer's transaction now so the TerminalsFragment can be found in content_frame
        // on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        terminals = (TerminalsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void stop() throws Exception {
        // SessionManager is a singleton, so its sessions are cleared here or they would carry into
        // the next test.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    private int rows() {
        return terminals.connectionsAdapter.getItemCount();
    }

    private static Connection alice(ConnectionType type, int port, String password) {
        Connection connection = new Connection("127.0.0.1", type);
        connection.getSafeSshProperties().setPort(port);
        connection.getSafeSshProperties().setIdentity(new Identity("alice", password));
        return connection;
    }

    private int connect(Connection connection) {
        // The returned id identifies the session in SessionManager; popping the back stack returns
        // to the terminals list.
        int id = new TerminalsNavigator(activity).startSession(connection);
        activity.getSupportFragmentManager().popBackStackImmediate();
        return id;
    }

    /** Quick connect from the terminals list, as the user types the line and connects. */
    private void quickConnect(String line) {
        terminals.requireView().findViewById(R.id.quick_connect_layout).performClick();
        // The dialog's custom container holds the input field as its first child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(line);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's exec channel answers as mosh-server does; returns the commands it runs. */
    private List<String> moshServer() {
        // Copy-on-write because server threads add commands while the test thread reads the list.
        List<String> commands = new CopyOnWriteArrayList<>();
        // Replaces the exec command factory; every exec records its command, prints one MOSH
        // CONNECT line carrying a UDP port and a key, and exits.
        server.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null) {
            @Override
            public void run() {
                commands.add(command);
                try {
                    getOutputStream().write("MOSH CONNECT 60001 AbCdEfGhIjKlMnOpQrStUv\r\n".getBytes(StandardCharsets.UTF_8));
                    getOutputStream().flush();
                } catch (IOException ignored) {
                    // The session closed the channel.
                }
                // Exit status 0 is reported only after the line has been written and flushed.
                onExit(0);
            }
        });
        return commands;
    }

    /** Quick connect to alice at the server's address and port, picking Mosh, then back to the list. */
    private void quickConnectMosh() throws InterruptedException {
        // User, host and port with no protocol, so the app asks which connection type to use.
        quickConnect("alice@127.0.0.1:" + server.getPort());
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The type prompt is shown as an activity so its Mosh option can be clicked.
        show(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_CONNECTION_TYPE)).get()
                .findViewById(R.id.mosh_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TerminalView terminalView() {
        // After a connect, the fragment in content_frame is the terminal screen, whose root view
        // is the TerminalView.
        return (TerminalView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    /** Text from the soft keyboard, then keys pressed on the hardware keyboard. */
    private void type(String text, int... keyCodes) {
        // Text is committed through an input connection as the soft keyboard does; each key code
        // is then dispatched as a key-down only.
        terminalView().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        for (int keyCode : keyCodes) activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void awaitRow(int row, String text) throws InterruptedException {
        // Passes only once a session is attached and the given emulator row matches the text
        // exactly.
        await("row " + row + " shows " + text, () -> terminalView().hasSession()
                && terminalView().getCurrentTerminalSession().getEmulator().getLine(row).equals(text));
    }

    private void awaitConnected(int rows) throws InterruptedException {
        // The last active connection, at index rows - 1, must report success; e.g.
        // awaitConnected(2) checks the second connection.
        await(rows + " connected rows", () -> rows() == rows
                && SessionManager.getInstance().getActiveTerminalConnection().get(rows - 1).getConnectionStatus().name().equals("success"));
    }

    /** The one row is a new session, connected. */
    private void awaitReconnected(int first) throws InterruptedException {
        // The single remaining connection must have an id other than first, so the reconnect made
        // a new session rather than keeping the old one.
        await("reconnected", () -> rows() == 1 && SessionManager.getInstance().getActiveTerminalConnection().get(0).getId() != first);
        awaitConnected(1);
    }

    /** Long-presses the first row and picks the item of its action menu. */
    private void act(int itemId) {
        // Starts action mode on row 0 with a no-op callback, then clicks the item through the
        // fragment's own handler.
        terminals.onItemLongClick(0, null, (selected, mode) -> { });
        MenuItem item = terminals.actionModeHelper.getActionMode().getMenu().findItem(itemId);
        terminals.onActionItemClicked(terminals.actionModeHelper.getActionMode(), item);
        // Runs any fragment transaction the action started, such as opening the terminal screen.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static ActivityController<KeyboardInteractiveRequestActivity> show(Intent prompt) {
        return Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, prompt).setup();
    }

    private static void assertNoPrompt() {
        shadowOf(Looper.getMainLooper()).idle();
        // With the looper drained, no activity start was recorded, so no further prompt was
        // raised.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Connects once and accepts the new host key, reconnects from the row's connect action, which
     * opens the terminal screen, then closes the row.
     */
    @Test
    public void sessionsAreListedReconnectedAndClosed() throws Exception {
        int first = connect(alice(ConnectionType.ssh, server.getPort(), "secret"));
        // The first connection to this server raises the yes/no host key prompt; every test
        // answers it with 1 before continuing.
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        awaitConnected(1);
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);

        act(R.id.connect);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TerminalScreenFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        awaitReconnected(first);

        terminals.onItemCloseClick(0);
        await("the list is empty", () -> rows() == 0);
        // Closing the row also removes its terminal session.
        assertEquals(0, SessionManager.getInstance().getTerminalSessionIds().size());
    }

    @Test
    public void aKnownHostIsAskedAboutAgainOnlyWhenItsKeyChanged() throws Exception {
        connect(alice(ConnectionType.ssh, server.getPort(), "secret"));
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        awaitConnected(1);
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);

        // Duplicating reconnects to the same host whose key is now known, so no prompt follows.
        act(R.id.duplicate);
        activity.getSupportFragmentManager().popBackStackImmediate();
        awaitConnected(2);
        assertNoPrompt();

        // With a new host key, the next duplicate asks again, with a message saying the key has
        // changed.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        act(R.id.duplicate);
        Intent changed = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO);
        assertTrue(changed.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE).contains("HAS CHANGED"));
    }

    @Test
    public void aFailedConnectionShowsItsLogs() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, leaving a port where nothing listens, so the
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        connect(alice(ConnectionType.ssh, closedPort, "secret"));
        ActivityController<KeyboardInteractiveRequestActivity> prompt =
                show(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_FAILED));
        prompt.get().findViewById(R.id.cancel_button).performClick();

        // Cancel on the failure prompt raises the connection logs prompt, delivered to the same
        // activity through newIntent.
        prompt.newIntent(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SHOW_CONNECTION_LOGS));
        String logs = ((TextView) prompt.get().findViewById(R.id.message)).getText().toString();
        // The logs name the address and port that were tried.
        assertTrue(logs, logs.contains("Connecting to 127.0.0.1 port " + closedPort));
    }

    @Test
    public void theChosenConnectionTypeConnectsAndClosesThePrompt() throws Exception {
        connect(alice(ConnectionType.ssh, server.getPort(), "secret"));
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        awaitConnected(1);
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);

        // ConnectionType.none makes the app ask for a protocol; picking SSH connects a second
        // session to the known host.
        connect(alice(ConnectionType.none, server.getPort(), "secret"));
        ActivityController<KeyboardInteractiveRequestActivity> prompt =
                show(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_CONNECTION_TYPE));
        prompt.get().findViewById(R.id.ssh_layout).performClick();
        awaitConnected(2);
        prompt.newIntent(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS));
        // Advances the main looper by a second so a delayed finish of the prompt runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(prompt.get().isFinishing());
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());
    }

    @Test
    public void aRefusedKeyAsksForThePasswordInTheAppsWords() throws Exception {
        // A fresh 2048-bit RSA key the server refuses, so the app falls back to asking for the
        // password.
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        ByteArrayOutputStream publicKey = new ByteArrayOutputStream();
        pair.writePrivateKey(privateKey);
        pair.writePublicKey(publicKey, "alice");
        Connection connection = alice(ConnectionType.ssh, server.getPort(), null);
        connection.getSafeSshProperties().setSshKey(new SshKeyDBModel(privateKey.toString(), publicKey.toString(), null));
        connect(connection);
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);

        Intent password = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD);
        // The prompts use the app's own wording, naming host and user; a wrong password brings the
        // retry message.
        assertEquals("Log in to 127.0.0.1 as alice", password.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE));
        answerInPrompt(password, "wrong");
        password = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD);
        assertEquals("The server refused the password of alice on 127.0.0.1. Try again.",
                password.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE));
        answerInPrompt(password, "secret");
        awaitConnected(1);
    }

    @Test
    public void noToTheHostKeyOrCancelInKeyboardInteractiveEndsTheAttempt() throws Exception {
        // Keyboard-interactive is on here, and the connection carries no password.
        SshServer interactive = server(true);
        try {
            connect(alice(ConnectionType.ssh, interactive.getPort(), null));
            // Cancel on the host key prompt ends the attempt: the sessions empty and no other
            // prompt follows.
            show(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO)).get().findViewById(R.id.cancel_button).performClick();
            await("the attempt ended", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
            assertNoPrompt();

            connect(alice(ConnectionType.ssh, interactive.getPort(), null));
            answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
            // This attempt trusts the key and cancels the keyboard-interactive prompt instead,
            // with the same result.
            show(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE)).get().findViewById(R.id.cancel_button).performClick();
            await("the attempt ended", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
            assertNoPrompt();
        } finally {
            // Stopped in finally because stop only shuts the default server.
            interactive.stop(true);
        }
    }

    @Test
    public void keyboardInteractiveAsksEachOfTheServersQuestionsInTurn() throws Exception {
        SshServer interactive = server(true);
        // One challenge with two prompts, the second echoed; authentication needs both answers in
        // this order.
        interactive.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
            @Override
            public InteractiveChallenge generateChallenge(ServerSession session, String user, String lang, String subMethods) {
                InteractiveChallenge challenge = new InteractiveChallenge();
                challenge.addPrompt("Password: ", false);
                challenge.addPrompt("Verification code: ", true);
                return challenge;
            }

            @Override
            public boolean authenticate(ServerSession session, String user, List<String> responses) {
                return Arrays.asList("secret", "123456").equals(responses);
            }
        });
        try {
            connect(alice(ConnectionType.ssh, interactive.getPort(), null));
            answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
            Intent password = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE);
            // Each server prompt is asked on its own, with the trailing space trimmed.
            assertEquals("Password:", password.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE));
            answerInPrompt(password, "secret");
            Intent code = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE);
            assertEquals("Verification code:", code.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE));
            answerInPrompt(code, "123456");
            nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);
        } finally {
            interactive.stop(true);
        }
    }

    @Test
    public void aHostAddedFromTheListReconnectsToItsPortAsItsUser() throws Exception {
        int first = connect(alice(ConnectionType.ssh, server.getPort(), "secret"));
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        awaitConnected(1);
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);

        // Saves the session as a host, then reconnects from the row, which asks for alice's
        // password and replaces the first session.
        act(R.id.add_to_host);
        act(R.id.connect);
        activity.getSupportFragmentManager().popBackStackImmediate();
        Intent password = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD);
        assertEquals("Log in to 127.0.0.1 as alice", password.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE));
        answerInPrompt(password, "secret");
        awaitReconnected(first);
    }

    @Test
    public void typedEchoLinesAreAnsweredInATerminalOfTheViewsSize() throws Exception {
        // Quick connect accepts an ssh command line with -p giving the port.
        quickConnect("ssh alice@127.0.0.1 -p " + server.getPort());
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        answerInPrompt(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD), "secret");
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);

        // Row 0 shows the typed line and row 1 the shell's answer.
        type("echo hello", KeyEvent.KEYCODE_ENTER);
        awaitRow(1, "hello");
        // Backspace after "wordx" makes the shell drop the x, so row 2 reads "echo word" after the
        // erase and row 3 the answer "word".
        type("echo wordx", KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER);
        awaitRow(2, "echo word");
        awaitRow(3, "word");
        // The shell started with the view's own columns and rows.
        assertEquals(terminalView().getColumns() + "x" + terminalView().getRows(), shellSize);
    }

    @Test
    public void addressWithoutProtocolOffersTheConnectionTypesAndTelnetCarriesText() throws Exception {
        // A loopback socket with backlog 1, which startTelnetPeer serves while the app connects.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TerminalSessionHelperTest.startTelnetPeer(peer);
            quickConnect("127.0.0.1:" + peer.getLocalPort());
            Intent types = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_CONNECTION_TYPE);
            Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, types).setup().get()
                    .findViewById(R.id.telnet_layout).performClick();

            // The peer's greeting is on row 0, then its reply to ping on row 1.
            awaitRow(0, "welcome");
            type("ping", KeyEvent.KEYCODE_ENTER);
            awaitRow(1, "you said ping");
        }
    }

    @Test
    public void moshFromQuickConnectLogsInWithTheTypedPasswordAndStartsMoshServer() throws Exception {
        // The exec factory is set before connecting so the Mosh bootstrap runs against it.
        List<String> commands = moshServer();
        quickConnectMosh();
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        answerInPrompt(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD), "secret");

        Intent failed = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_FAILED);
        // Exactly one exec ran, the mosh-server command with the locale setting.
        assertEquals(List.of("mosh-server new -s -l LANG=en_US.UTF-8"), commands);
        // The Mosh transport is a stand-in that fails, naming the server's UDP port it was handed.
        assertTrue(failed.getStringExtra(KeyboardInteractiveRequestActivity.EXTRA_MESSAGE).contains("127.0.0.1:60001"));
        // The failed Mosh session is then removed from the list.
        await("the list is empty", () -> rows() == 0);
    }

    @Test
    public void aConnectingMoshSessionClosesByCancelOrItsCloseButtonAndCloseAllReturns() throws Exception {
        // Closes a Mosh session waiting for its password three ways: Cancel on the prompt, the
        // row's close button, and Close all with two such sessions.
        quickConnectMosh();
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        show(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD)).get().findViewById(R.id.cancel_button).performClick();
        await("the list is empty", () -> rows() == 0);

        quickConnectMosh();
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD);
        terminals.onItemCloseClick(0);
        await("the list is empty", () -> rows() == 0);

        quickConnectMosh();
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD);
        quickConnectMosh();
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD);
        shadowOf(activity).clickMenuItem(R.id.close_all_connections);
        await("the list is empty", () -> rows() == 0);
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void aPortThatIsNotANumberOrIsMissingStartsNothing() {
        // A port with a letter in it, or -p with no value, starts no connection and raises no
        // prompt.
        quickConnect("ssh alice@127.0.0.1 -p 22o");
        quickConnect("127.0.0.1:22x");
        quickConnect("ssh alice@127.0.0.1 -p");
        assertNoPrompt();
        assertEquals(0, rows());
    }
}
