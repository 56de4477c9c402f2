/*
 * Tests the snippet editor, reached from the drawer or shown directly with
 * CreateSnippet.newInstance. Hosts are written straight into the hosts table, snippets and their
 * host links go in through the API adapters, and results are read back through the DB adapters.
 * The cases are saving a new snippet with its default host, editing an existing snippet's links,
 * and refusing to save a shared snippet with the owner-only alert.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateSnippetTest {

    /**
     * Inserts a bare ssh host row through App's private dbHelper. It returns the row id that
     * SQLite's insert gives back, which the link assertions compare against.
     */
    static long addHost(String alias, String address) throws Exception {
        Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        values.put("host", address);
        values.put("type", "ssh");
        return ((DBHelper) field.get(App.getInstance())).getWritableDatabase().insert("hosts", null, values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void snippetIsSavedWithItsHostsAndListed() throws Exception {
        addHost("web", "10.0.0.1");
        // With an empty alias the host is shown by its address, which both the picker rows and the
        // summary below match on.
        long db = addHost("", "db.example");
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.new_snippet_item, 0);
        idle();

        ((EditText) activity.findViewById(R.id.editForTitleOfSnippet)).setText("Uptime");
        activity.findViewById(R.id.default_hosts_picker_layout).performClick();
        idle();
        LinearLayout hosts = activity.findViewById(R.id.list);
        // Ticks only the box labelled "db.example" and clears every other one.
        for (int i = 0; i < hosts.getChildCount(); i++) {
            CheckBox box = (CheckBox) hosts.getChildAt(i);
            box.setChecked("db.example".contentEquals(box.getText()));
        }
        activity.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals("db.example", ((TextView) activity.findViewById(R.id.default_hosts_picker)).getText().toString());

        // Saving with a title but no script is expected to store nothing.
        int stored = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size();
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        assertEquals(stored, App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size());

        ((EditText) activity.findViewById(R.id.editForSnippetScript)).setText("uptime ");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        List<SnippetDBModel> snippets = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted();
        assertEquals(stored + 1, snippets.size());
        // Relies on the new snippet being listed after the ones already stored.
        SnippetDBModel saved = snippets.get(stored);
        assertEquals("Uptime", saved.getTitle());
        assertEquals("uptime", saved.getExpression());
        // Exactly one link is stored, joining the new snippet to the db host.
        assertEquals(List.of(new SnippetHostDBModel(saved.getIdInDatabase(), db)),
                App.getInstance().getSnippetHostDBAdapter().getItemList("snippet_id = " + saved.getIdInDatabase()));
    }

    private static SshNavigationDrawerActivity open(SnippetDBModel snippet) {
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        // commitNow adds the editor synchronously; idle() then runs whatever it posted.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, CreateSnippet.newInstance(snippet)).commitNow();
        idle();
        return activity;
    }

    @Test
    public void editingKeepsTheStoredLinksThatStaySelectedAndReplacesTheOthers() throws Exception {
        // Creates three hosts; the snippet starts linked to a and b, and the edit keeps b, drops a
        // and adds c.
        long a = addHost("a", "1"), b = addHost("b", "2"), c = addHost("c", "3");
        SnippetDBModel snippet = new SnippetDBModel("Logs", "tail -f log", true);
        long id = App.getInstance().getSnippetApiAdapter().postItem(snippet);
        App.getInstance().getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(id, a));
        App.getInstance().getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(id, b));
        SshNavigationDrawerActivity activity = open(snippet);
        TextView picked = activity.findViewById(R.id.default_hosts_picker);
        for (int i = 0; i < 100 && picked.getText().length() == 0; i++) { // the links load on the IO dispatcher
            Thread.sleep(50);
            idle();
        }
        // Linked hosts are shown by alias, joined by a comma and a space.
        assertEquals("a, b", ((TextView) activity.findViewById(R.id.default_hosts_picker)).getText().toString());
        assertEquals("tail -f log", ((EditText) activity.findViewById(R.id.editForSnippetScript)).getText().toString());

        activity.findViewById(R.id.default_hosts_picker_layout).performClick();
        idle();
        LinearLayout hosts = activity.findViewById(R.id.list);
        for (int i = 0; i < hosts.getChildCount(); i++) {
            CheckBox box = (CheckBox) hosts.getChildAt(i);
            box.setChecked("b".contentEquals(box.getText()) || "c".contentEquals(box.getText()));
        }
        activity.findViewById(R.id.done_button).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        // Among the rows whose status is not 2, only the links to b and c remain, with b's first;
        // a's link is not among them.
        assertEquals(List.of(new SnippetHostDBModel(id, b), new SnippetHostDBModel(id, c)),
                App.getInstance().getSnippetHostDBAdapter().getItemList("snippet_id = " + id + " and status != 2"));
    }

    @Test
    public void aSharedSnippetIsNotSavedByOneWhoIsNotTheTeamOwner() {
        // The third constructor argument is false here, and the snippet is flagged as shared
        // before it is posted.
        SnippetDBModel snippet = new SnippetDBModel("Shared", "whoami", false);
        snippet.setShared(true);
        App.getInstance().getSnippetApiAdapter().postItem(snippet);
        SshNavigationDrawerActivity activity = open(snippet);
        ((EditText) activity.findViewById(R.id.editForSnippetScript)).setText("rm -rf /tmp/x");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        // Save is refused with the owner-only alert, and the stored expression stays "whoami".
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_edit_only_owner),
                shadowOf(dialog).getMessage().toString());
        for (SnippetDBModel stored : App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted()) {
            if (stored.getIdInDatabase() == snippet.getIdInDatabase()) {
                assertEquals("whoami", stored.getExpression());
            }
        }
    }
}
