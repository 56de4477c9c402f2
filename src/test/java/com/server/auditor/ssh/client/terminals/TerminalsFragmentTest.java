package com.server.auditor.ssh.client.terminals;

import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.answer;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.await;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.nextPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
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
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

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
                shellSize = env.getEnv().get(Environment.ENV_COLUMNS) + "x" + env.getEnv().get(Environment.ENV_LINES);
                super.start(channel, env);
            }

            @Override
            public void run() {
                StringBuilder line = new StringBuilder();
                try {
                    for (int b; (b = getInputStream().read()) >= 0; ) {
                        String out = String.valueOf((char) b);
                        if (b == '\r') {
                            out = line.indexOf("echo ") == 0 ? "\r\n" + line.substring(5) + "\r\n" : "\r\n";
                            line.setLength(0);
                        } else if (b == 127) {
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

    @Before
    public void start() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setKeyboardInteractiveAuthenticator(new DefaultKeyboardInteractiveAuthenticator());
        server.setShellFactory(channel -> echoShell());
        server.start();

        AppSettings.getInstance().setOnboardingCompleted(true);
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.terminals_item, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        terminals = (TerminalsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void stop() throws Exception {
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    private int rows() {
        return terminals.connectionsAdapter.getItemCount();
    }

    /** Quick connect from the terminals list, as the user types the line and connects. */
    private void quickConnect(String line) {
        terminals.requireView().findViewById(R.id.quick_connect_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(line);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TerminalView terminalView() {
        return (TerminalView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    /** Text from the soft keyboard, then keys pressed on the hardware keyboard. */
    private void type(String text, int... keyCodes) {
        terminalView().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        for (int keyCode : keyCodes) activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void awaitRow(int row, String text) throws InterruptedException {
        await("row " + row + " shows " + text, () -> terminalView().hasSession()
                && terminalView().getCurrentTerminalSession().getEmulator().getLine(row).equals(text));
    }

    private void awaitConnected(int rows) throws InterruptedException {
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        await(rows + " connected rows", () -> rows() == rows
                && SessionManager.getInstance().getActiveTerminalConnection().get(rows - 1).getConnectionStatus().name().equals("success"));
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);
    }

    @Test
    public void sessionsAreListedReconnectedAndClosed() throws Exception {
        Connection connection = new Connection("127.0.0.1", ConnectionType.ssh);
        connection.getSafeSshProperties().setPort(server.getPort());
        connection.getSafeSshProperties().setIdentity(new Identity("alice", "secret"));
        int first = new TerminalsNavigator(activity).startSession(connection);
        activity.getSupportFragmentManager().popBackStackImmediate();
        awaitConnected(1);

        terminals.onItemLongClick(0, null, (selected, mode) -> { });
        MenuItem reconnect = terminals.actionModeHelper.getActionMode().getMenu().findItem(R.id.connect);
        terminals.onActionItemClicked(terminals.actionModeHelper.getActionMode(), reconnect);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TerminalScreenFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        awaitConnected(1);
        int second = (int) SessionManager.getInstance().getActiveTerminalConnection().get(0).getId();
        assertTrue(second != first);

        terminals.onItemCloseClick(0);
        await("the list is empty", () -> rows() == 0);
        assertEquals(0, SessionManager.getInstance().getTerminalSessionIds().size());
    }

    @Test
    public void typedEchoLinesAreAnsweredInATerminalOfTheViewsSize() throws Exception {
        quickConnect("ssh alice@127.0.0.1 -p " + server.getPort());
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO), 1, null);
        Bundle password = new Bundle();
        password.putString("password", "secret");
        answer(nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE), 8, password);
        nextPrompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS);

        type("echo hello", KeyEvent.KEYCODE_ENTER);
        awaitRow(1, "hello");
        type("echo wordx", KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER);
        awaitRow(2, "echo word");
        awaitRow(3, "word");
        assertEquals(terminalView().getColumns() + "x" + terminalView().getRows(), shellSize);
    }

    @Test
    public void addressWithoutProtocolOffersTheConnectionTypesAndTelnetCarriesText() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TerminalSessionHelperTest.startTelnetPeer(peer);
            quickConnect("127.0.0.1:" + peer.getLocalPort());
            Intent types = nextPrompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_CONNECTION_TYPE);
            Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, types).setup().get()
                    .findViewById(R.id.telnet_layout).performClick();

            awaitRow(0, "welcome");
            type("ping", KeyEvent.KEYCODE_ENTER);
            awaitRow(1, "you said ping");
        }
    }
}
