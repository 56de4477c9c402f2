/*
 * Checks snippet sharing from start to finish. Two unshared snippets are posted, and the share
 * screen is opened from the drawer. Pressing its button must mark every local snippet shared, run
 * one full sync for the owner, and show the success state without closing. SignedInServer is built
 * by the test and stopped in the @After method, and its waitFor polls conditions that depend on
 * background work.
 */
package com.server.auditor.ssh.client.snippetsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.team.SignedInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareSnippetsTest {
    private SignedInServer signedIn;

    @After
    public void stop() {
        signedIn.server.stop();
    }

    @Test
    public void selectedSnippetsAreMarkedSharedAndSyncedThenSuccessShows() throws Exception {
        signedIn = new SignedInServer();
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("Uptime", "uptime", false));
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("Disk", "df -h", false));

        SshNavigationDrawerActivity drawer = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.share_snippets_item, 0);
        // The drawer item asks for ShareSnippetsActivity through an intent. The shadow hands back
        // that intent so the activity can be built with its extras.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        ActivityController<ShareSnippetsActivity> controller = Robolectric.buildActivity(ShareSnippetsActivity.class, intent).setup();
        ShareSnippetsActivity activity = controller.get();
        // The list fills asynchronously. It must hold two rows, one per posted snippet, with
        // Uptime, the first posted, at the top.
        SignedInServer.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.list)).getChildCount() == 2);
        assertEquals("Uptime", ((TextView) ((LinearLayout) activity.findViewById(R.id.list)).getChildAt(0)).getText().toString());

        activity.findViewById(R.id.share_snippets_button).performClick();
        // Sharing counts as done once the owner's account has had exactly one full sync; only then
        // are the local snippets checked.
        SignedInServer.waitFor(() -> signedIn.server.fullSyncsOf(SignedInServer.OWNER) == 1);
        for (SnippetDBModel snippet : App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted()) {
            assertTrue(snippet.isShared());
        }
        SignedInServer.waitFor(() -> activity.findViewById(R.id.share_snippets_check) != null
                && activity.findViewById(R.id.share_snippets_check).isShown());
        assertEquals(activity.getString(R.string.share_snippets_success),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // The success screen must stay up, so the activity must not finish by itself after
        // sharing.
        assertFalse(activity.isFinishing());
    }
}
