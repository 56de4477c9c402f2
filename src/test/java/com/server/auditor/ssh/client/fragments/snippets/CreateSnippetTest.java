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
        long db = addHost("", "db.example");
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.new_snippet_item, 0);
        idle();

        ((EditText) activity.findViewById(R.id.editForTitleOfSnippet)).setText("Uptime");
        activity.findViewById(R.id.default_hosts_picker_layout).performClick();
        idle();
        LinearLayout hosts = activity.findViewById(R.id.list);
        for (int i = 0; i < hosts.getChildCount(); i++) {
            CheckBox box = (CheckBox) hosts.getChildAt(i);
            box.setChecked("db.example".contentEquals(box.getText()));
        }
        activity.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals("db.example", ((TextView) activity.findViewById(R.id.default_hosts_picker)).getText().toString());

        int stored = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size();
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        assertEquals(stored, App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size());

        ((EditText) activity.findViewById(R.id.editForSnippetScript)).setText("uptime ");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        List<SnippetDBModel> snippets = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted();
        assertEquals(stored + 1, snippets.size());
        SnippetDBModel saved = snippets.get(stored);
        assertEquals("Uptime", saved.getTitle());
        assertEquals("uptime", saved.getExpression());
        assertEquals(List.of(new SnippetHostDBModel(saved.getIdInDatabase(), db)),
                App.getInstance().getSnippetHostDBAdapter().getItemList("snippet_id = " + saved.getIdInDatabase()));
    }
}
