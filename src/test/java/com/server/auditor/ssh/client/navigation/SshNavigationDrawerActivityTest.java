/*
 * Basic checks of the main activity. The first test checks that the application context is set,
 * that the drawer opens at the start edge and that the content frame is present. The second fires
 * the host-picker menu item and checks that the toolbar shows that screen's title.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SshNavigationDrawerActivityTest {

    @Test
    public void launcherShowsDrawer() {
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        assertNotNull(TermiusApplication.getTermiusAppContext());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With animation off the drawer opens at once, so isDrawerOpen is true without idling the
        // looper.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertNotNull(activity.findViewById(R.id.content_frame));
    }

    @Test
    public void screenOpenedFromTheDrawerNamesItselfInTheToolbar() {
        SshNavigationDrawerActivity activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The title is read right after the menu action with no looper idling, so the test needs
        // the title to be set during the action itself.
        navigationView.getMenu().performIdentifierAction(R.id.host_picker_item, 0);
        assertEquals(activity.getString(R.string.choose_host), activity.getSupportActionBar().getTitle().toString());
    }
}
