package com.server.auditor.ssh.client.terminals;

import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.answer;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.await;
import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.nextPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalsFragmentTest {
    private SshServer server;
    private SshNavigationDrawerActivity activity;
    private TerminalsFragment terminals;

    @Before
    public void start() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setKeyboardInteractiveAuthenticator(null);
        server.setShellFactory(new ProcessShellFactory("/bin/cat", "/bin/cat"));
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
}
