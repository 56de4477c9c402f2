/*
 * Drives the DigitalOcean import end to end against a DropletsServer. Setup points the API at that
 * server through a system property, opens the import entry from the navigation drawer and builds
 * CloudServersActivity from the intent the drawer fired. importWith types a token, presses import
 * and polls the main looper until either the summary fragment or a token-field error appears. The
 * tests check the listed hosts, the rows stored in the host table with their tags, and the error
 * shown for a rejected token.
 */
package com.server.auditor.ssh.client.digitalocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.digitalocean.ui.DigitalOceanImportFragment;
import com.server.auditor.ssh.client.digitalocean.ui.DigitalOceanImportSummaryFragment;
import com.server.auditor.ssh.client.iaas.base.CloudHostEntry;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dropletsserver.DropletsServer;

@RunWith(RobolectricTestRunner.class)
public class DigitalOceanImportTest {
    private DropletsServer server;
    private CloudServersActivity activity;

    @Before
    public void start() throws Exception {
        // The tests expect "good-token" to be accepted and "wrong-token" to be rejected. Of the
        // two droplets, one has private and public IPv4 addresses and the other only a public IPv6
        // address.
        server = new DropletsServer("good-token", 0);
        server.addDroplet("web", "ubuntu-22-04-x64", "nyc1", "v4:private:10.0.0.2", "v4:public:203.0.113.5");
        server.addDroplet("v6only", "debian-12-x64", "ams3", "v6:public:2001:db8::1");
        // Points the client at the server; stop() clears it again so later tests are unaffected.
        System.setProperty("digitalocean.api.url", server.url());
        AppSettings.getInstance().setOnboardingCompleted(true);
        SshNavigationDrawerActivity main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.digital_ocean_import_item, 0);
        // Robolectric only records started activities, so the intent is taken here and
        // CloudServersActivity is built from it by hand. Its action must be "action_do".
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("action_do", started.getAction());
        activity = Robolectric.buildActivity(CloudServersActivity.class, started).setup().get();
        // Runs the tasks posted to the main looper while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        System.clearProperty("digitalocean.api.url");
        server.stop();
    }

    /** Enters the token, presses import and waits until the fetch has ended. */
    private Fragment importWith(String token) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editForAccessToken)).setText(token);
        activity.findViewById(R.id.import_button).performClick();
        // Makes up to 200 passes of 25 ms, about 5 seconds in all. The sleep lets the background
        // fetch progress, and each idle() runs the callbacks it posted to the main thread.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Either end counts: the summary fragment on success, or an error on the token field
            // on failure. The fragment shown is returned in both cases.
            if (shown instanceof DigitalOceanImportSummaryFragment
                    || ((EditText) activity.findViewById(R.id.editForAccessToken)).getError() != null) {
                return shown;
            }
        }
        throw new AssertionError("the import did not end");
    }

    @Test
    public void dropletsBecomeHostsWithTheirPublicAddress() throws Exception {
        // Counted first so the assertions below can take the new rows as the ones after this
        // count.
        int before = App.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size();
        Fragment shown = importWith("good-token");
        List<CloudHostEntry> hosts = ((DigitalOceanImportSummaryFragment<?>) shown).getHosts();
        assertEquals(2, hosts.size());
        assertEquals("web", hosts.get(0).getLabel());
        assertEquals("203.0.113.5", hosts.get(0).getAddress());
        // Each host is tagged with the droplet's image slug first and then its region.
        assertEquals(Arrays.asList("ubuntu-22-04-x64", "nyc1"), hosts.get(0).getTags());
        // A droplet without IPv4 is reached through its IPv6 address.
        assertEquals("2001:db8::1", hosts.get(1).getAddress());

        // The summary has stored them as hosts, each with its own tags.
        List<Host> stored = App.getInstance().getHostDBAdapter().getItemListWhichNotDeleted();
        assertEquals(before + 2, stored.size());
        // Relies on the new hosts being listed after the existing ones, in droplet order.
        stored = stored.subList(before, stored.size());
        assertEquals("web", stored.get(0).getAlias());
        assertEquals("203.0.113.5", stored.get(0).getHost());
        assertEquals(Arrays.asList("ubuntu-22-04-x64", "nyc1"), tagsOf(stored.get(0).getId()));
        assertEquals("2001:db8::1", stored.get(1).getHost());
        assertEquals(Arrays.asList("debian-12-x64", "ams3"), tagsOf(stored.get(1).getId()));
    }

    /** The titles of the host's tags, read from the app's own database. */
    private List<String> tagsOf(long hostId) throws Exception {
        // dbHelper is a private field of App, so it is read through reflection in order to query
        // the tag tables directly.
        Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        // Joining the link table to tags and ordering by the link's own id returns the titles in
        // the order the links were written. Try-with-resources closes the cursor.
        try (Cursor cursor = ((DBHelper) field.get(App.getInstance())).getReadableDatabase().rawQuery(
                "SELECT tags.title FROM tag_hosts JOIN tags ON tags._id = tag_hosts.tag_id"
                        + " WHERE tag_hosts.host_id = ? ORDER BY tag_hosts._id",
                new String[]{String.valueOf(hostId)})) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void aWrongTokenIsMarkedOnTheField() throws Exception {
        // The server rejects this token, so importWith ends on the field error and returns the
        // import fragment rather than the summary.
        Fragment shown = importWith("wrong-token");
        assertTrue(shown instanceof DigitalOceanImportFragment);
        assertNotNull(((EditText) activity.findViewById(R.id.editForAccessToken)).getError());
    }
}
