/*
 * Exercises the group editor that the drawer's new-group menu item opens, backed by the app's own
 * database. Each test starts from empty tables, adds one parent group named Servers and records
 * how many undeleted groups exist. Saves are then checked by comparing that count and reading rows
 * back. A save goes through a confirmation dialog, and with sharing switched on the editor first
 * starts GroupSharingActivity for a result and saves only after that result arrives, which the
 * last test checks against a SignedInServer's full-sync count.
 */
package com.server.auditor.ssh.client.group.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.team.SignedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupEditFragmentTest {

    private SshNavigationDrawerActivity activity;
    /**
     * Local database id of the Servers group, used as the expected parent and as the group that is
     * shared.
     */
    private long parentId;
    /**
     * Number of undeleted groups before the test acts; the assertions compare against it instead
     * of a fixed literal.
     */
    private int stored;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void dropRows() throws Exception {
        // Tables are also emptied after each test so that later test classes do not see these
        // rows.
        clearDatabase();
    }

    /** The database outlives a test: rows other tests left, and those made here, are dropped. */
    public static void clearDatabase() throws Exception {
        // Reads App's private dbHelper field by reflection to get at the database directly.
        java.lang.reflect.Field field = App.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        for (String table : DBHelper.TABLES) {
            ((DBHelper) field.get(App.getInstance())).getWritableDatabase().delete(table, null, null);
        }
    }

    @Before
    public void openNewGroupEditor() throws Exception {
        clearDatabase();
        AppSettings.getInstance().setOnboardingCompleted(true);
        parentId = App.getInstance().getGroupDBAdapter().add(new GroupDBModel("Servers"));
        stored = App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().size();
        // Onboarding is marked done before the drawer is created, and the new-group item is then
        // triggered through the menu.
        activity = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.new_group_item, 0);
        // Lets the fragment transaction started by the menu action finish before fields are typed
        // into.
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void groupIsCreatedWithParentAndSshDefaultsAndReadsBack() {
        type(R.id.alias_edit_text, "Prod");
        activity.findViewById(R.id.parent_group_editor_layout).performClick();
        idle();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // lastIndexOf finds where Servers sits among the picker's items, so the click does not
        // depend on what other entries come before it.
        picker.clickOnItem(java.util.Arrays.asList(picker.getItems()).lastIndexOf("Servers"));
        idle();
        type(R.id.ssh_port_edit_text, "2222");
        type(R.id.ssh_username_edit_text, "deploy");

        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        // Saving opens a confirmation dialog, and the group is stored only after its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<GroupDBModel> groups = App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        assertEquals(stored + 1, groups.size());
        // The new group is read at position stored, which assumes the list returns rows in the
        // order they were inserted.
        GroupDBModel saved = groups.get(stored);
        assertEquals("Prod", saved.getTitle());
        assertEquals(Long.valueOf(parentId), saved.getParentGroupId());
        // SSH port and username are kept in a separate config row that the group points to by id.
        assertNotNull(saved.getSshConfigId());

        // Reopens the saved group in a new editor to check that every field reads back from the
        // database.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, GroupEditFragment.newInstance(saved.getIdInDatabase()))
                .commitNow();
        idle();
        assertEquals("Prod", ((EditText) activity.findViewById(R.id.alias_edit_text)).getText().toString());
        // The parent is shown by its title in the hint view.
        assertEquals("Servers", ((TextView) activity.findViewById(R.id.group_hint_text_view)).getText().toString());
        assertEquals("2222", ((EditText) activity.findViewById(R.id.ssh_port_edit_text)).getText().toString());
        assertEquals("deploy", ((EditText) activity.findViewById(R.id.ssh_username_edit_text)).getText().toString());
    }

    @Test
    public void emptyTitleAndBadPortAreRefused() {
        type(R.id.alias_edit_text, "");
        // 70000 is above 65535, the largest TCP port.
        type(R.id.telnet_port_edit_text, "70000");

        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        // Nothing is stored, and both fields show an error.
        assertEquals(stored, App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().size());
        assertNotNull(((EditText) activity.findViewById(R.id.alias_edit_text)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.telnet_port_edit_text)).getError());
    }

    @Test
    public void cancellingTheConfirmationSavesNothing() {
        type(R.id.alias_edit_text, "Staging");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog without storing the group.
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(stored, App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void sharingAGroupWithHostsSharesItFirstThenSaves() throws Exception {
        // The server is stopped in the finally block so a failed assertion does not leave it
        // running.
        SignedInServer signedIn = new SignedInServer();
        try {
            // Turns on the sharing flags and marks the user as team owner, so the editor offers
            // the share switch.
            AppSettings.getInstance().getInsensitiveKeyValueRepository().edit()
                    .putBoolean("sharing_available", true).putBoolean("team_owner", true).apply();
            // A host filed under the parent group gives it hosts, and it is added as already
            // synced.
            App.getInstance().getHostDBAdapter().add(new HostDBModel("web", null, "10.0.0.1", null, null, null,
                    parentId, null, null), SyncableModel.STATUS_SYNCED);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, GroupEditFragment.newInstance(parentId))
                    .commitNow();
            idle();

            ((android.widget.CompoundButton) activity.findViewById(R.id.share_group)).setChecked(true);
            // With sharing on, saving first starts GroupSharingActivity for a result instead of
            // storing the group straight away.
            shadowOf(activity).clickMenuItem(R.id.save);
            idle();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(GroupSharingActivity.class.getName(), request.intent.getComponent().getClassName());

            GroupSharingActivity sharing = Robolectric.buildActivity(GroupSharingActivity.class, request.intent).setup().get();
            sharing.findViewById(R.id.share_groups_button).performClick();
            SignedInServer.waitFor(sharing::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(sharing).getResultCode());
            // Sharing itself causes the first full sync.
            assertEquals(1, signedIn.server.fullSyncsOf(SignedInServer.OWNER));

            // Returning the OK result lets the editor go on with the save, which causes a second
            // full sync.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
            SignedInServer.waitFor(() -> signedIn.server.fullSyncsOf(SignedInServer.OWNER) == 2);
            assertTrue(App.getInstance().getGroupDBAdapter().getItemByLocalId(parentId).isShared());
            // The title is unchanged, so only the shared state changed.
            assertEquals("Servers", App.getInstance().getGroupDBAdapter().getItemByLocalId(parentId).getTitle());
        } finally {
            signedIn.server.stop();
        }
    }
}
