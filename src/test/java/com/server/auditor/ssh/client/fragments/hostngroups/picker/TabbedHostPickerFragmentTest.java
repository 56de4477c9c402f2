/*
 * Seeds an ssh host with a Linux OS name and a recent local directory, then opens the SFTP source
 * picker activity from the drawer and picks a source twice through its tabbed picker. The first
 * pick takes the recent directory from the first tab, and the second takes the host from the
 * second tab. After each pick the source row shows the choice and the picker fragment is removed;
 * after the first, the tabs are hidden.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The SFTP source row of the drawer's entry, picked through the tabbed picker. */
@RunWith(RobolectricTestRunner.class)
public class TabbedHostPickerFragmentTest {

    @Test
    public void aLocalDirectoryAndThenAHostArePickedThroughTheTabs() throws Exception {
        // Writes the host row directly through App's private dbHelper, which is read by
        // reflection.
        Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        ContentValues values = new ContentValues();
        values.put("alias", "db");
        values.put("type", "ssh");
        values.put("os_name", "linux");
        ((DBHelper) field.get(App.getInstance())).getWritableDatabase().insert("hosts", null, values);
        // Seeds the preference file and key that the local tab is expected to read its recent
        // directories from. commit() makes the write synchronous.
        RuntimeEnvironment.getApplication().getSharedPreferences("directory_picker", Context.MODE_PRIVATE).edit()
                .putString("recent_directories", "/sdcard/Download").commit();
        AppSettings.getInstance().setOnboardingCompleted(true);

        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.sftp_source_item, 0);
        // Robolectric only records the intent, so SftpSourcePickerActivity is built from it by
        // hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        SftpSourcePickerActivity activity = Robolectric.buildActivity(SftpSourcePickerActivity.class, started).setup().get();
        TextView source = activity.findViewById(R.id.hostTextView);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);

        // Tapping the source row opens the picker with three tabs, the third labelled "S3
        // Buckets".
        activity.findViewById(R.id.host_picker_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        assertEquals("S3 Buckets", tabs.getTabAt(2).getText().toString());
        // The first tab is the local one: its recent directory is picked.
        ((LinearLayout) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/Download", source.getText().toString());
        // No fragment remains in the container once a source is picked.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.GONE, tabs.getVisibility());

        // Reopens the picker; the idle() after selecting the second tab lets its host list attach.
        activity.findViewById(R.id.host_picker_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView hosts = activity.findViewById(R.id.recycler_view);
        // Forces a layout so the RecyclerView creates its rows for the search below.
        hosts.measure(0, 0);
        hosts.layout(0, 0, 1000, 2000);
        View db = null;
        // Keeps the last row that reads "db". If none matches, db stays null and the click below
        // fails the test.
        for (int i = 0; i < hosts.getChildCount(); i++) {
            if (((TextView) hosts.getChildAt(i)).getText().toString().equals("db")) {
                db = hosts.getChildAt(i);
            }
        }
        db.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("db", source.getText().toString());
        ImageView osIcon = activity.findViewById(R.id.hostImageView);
        // The icon is expected to come from ic_os_linux, matching the os_name stored with the
        // host.
        assertEquals(R.drawable.ic_os_linux, shadowOf(osIcon.getDrawable()).getCreatedFromResId());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
