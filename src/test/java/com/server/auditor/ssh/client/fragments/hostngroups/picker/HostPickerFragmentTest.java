/*
 * Seeds a group and three hosts straight into the database, then opens the host picker from the
 * drawer and walks through it. The top level shows the group and the ungrouped ssh host and leaves
 * out the host of type "local". Opening the group lists only its own host, and picking that host
 * shows a toast naming it.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostPickerFragmentTest {

    /**
     * Inserts a bare hosts row through App's private dbHelper, which is read by reflection. A null
     * groupId leaves the host at the top level.
     */
    private static void addHost(String alias, String type, Long groupId) throws Exception {
        Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        values.put("type", type);
        values.put("group_id", groupId);
        ((DBHelper) field.get(App.getInstance())).getWritableDatabase().insert("hosts", null, values);
    }

    private static List<String> rows(RecyclerView list) {
        // Robolectric runs no layout pass by itself, so the list is measured and laid out in a
        // 1000 by 2000 box to make it create its rows. Only rows that fit are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is expected to be a TextView.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void hostIsPickedInsideAGroupAndLocalHostsAreLeftOut() throws Exception {
        long web = App.getInstance().getGroupDBRepository().createGroup(new GroupDBModel("Web")).getIdInDatabase();
        addHost("db", "ssh", null);
        addHost("this device", "local", null);
        // A telnet host inside the group shows that types other than ssh are listed too.
        addHost("frontend", "telnet", web);
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.host_picker_item, 0);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> top = rows(list);
        assertTrue(top.containsAll(List.of("Web /", "db")));
        assertFalse(top.contains("this device"));
        // rows reads the children in order, so the index of a label is also the index of its child
        // view.
        list.getChildAt(top.indexOf("Web /")).performClick();
        assertEquals(List.of("frontend"), rows(list));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.host_picked, "frontend"), ShadowToast.getTextOfLatestToast());
    }
}
