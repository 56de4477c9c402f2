/*
 * Runs the group-sharing flow against a SignedInServer, with two groups, "Web servers" and
 * "Databases", created in a cleared database before each test. shareWebServers opens the flow from
 * the drawer, filters the list to the web group, ticks it and presses share. Each test then waits
 * through SignedInServer.waitFor for the screen that follows. The cases are a team with a member,
 * a stopped server, a team given seats that invites by email, and a team with neither. They check
 * the shared flag, the sync count, the invite states and the rows shown.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.group.edit.GroupEditFragmentTest;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.team.SignedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareGroupsTest {
    private static final String MEMBER = "member@example.com";
    private SignedInServer signedIn;
    private long web;
    private long db;

    /**
     * Clears the database first so the lists start from a known state. postItem returns each
     * group's local id, which the tests use to read the groups back.
     */
    @Before
    public void signInWithGroups() throws Exception {
        GroupEditFragmentTest.clearDatabase();
        signedIn = new SignedInServer();
        AppSettings.getInstance().setOnboardingCompleted(true);
        web = App.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Web servers"));
        db = App.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Databases"));
    }

    @After
    public void stop() throws Exception {
        // Stops the server and clears the database again so no groups or sharing flags carry over
        // into other tests.
        signedIn.server.stop();
        GroupEditFragmentTest.clearDatabase();
    }

    private FragmentNavigationContainerActivity shareWebServers() throws Exception {
        SshNavigationDrawerActivity drawer = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.share_groups_item, 0);
        // The drawer only records the started intent, so the container activity is built from it
        // by hand.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        FragmentNavigationContainerActivity activity =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search)).setText("Web");
        LinearLayout list = activity.findViewById(R.id.list);
        // The filter does not apply at once; waiting for exactly one row makes sure the checkbox
        // ticked next belongs to the web group.
        SignedInServer.waitFor(() -> list.getChildCount() == 1);
        ((CheckBox) list.getChildAt(0)).setChecked(true);
        activity.findViewById(R.id.share_groups_button).performClick();
        return activity;
    }

    @Test
    public void chosenGroupIsSharedAndSyncedThenMembersWithAccessShow() throws Exception {
        // A second account joins the owner's team so that the members list has one entry to show.
        signedIn.server.addAccount(MEMBER, "secret");
        signedIn.server.joinTeam(SignedInServer.OWNER, MEMBER);

        FragmentNavigationContainerActivity activity = shareWebServers();

        SignedInServer.waitFor(() -> activity.findViewById(R.id.members_list) != null
                && ((LinearLayout) activity.findViewById(R.id.members_list)).getChildCount() == 1);
        // Exactly one full sync is expected for the owner, and only the chosen group becomes
        // shared.
        assertEquals(1, signedIn.server.fullSyncsOf(SignedInServer.OWNER));
        assertTrue(App.getInstance().getGroupDBAdapter().getItemByLocalId(web).isShared());
        assertFalse(App.getInstance().getGroupDBAdapter().getItemByLocalId(db).isShared());
        assertEquals(MEMBER, ((TextView) ((LinearLayout) activity.findViewById(R.id.members_list)).getChildAt(0)).getText().toString());
        SignedInServer.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.shared_groups_list)).getChildCount() == 1);
        assertEquals("Web servers", ((TextView) ((LinearLayout) activity.findViewById(R.id.shared_groups_list)).getChildAt(0)).getText().toString());
    }

    @Test
    public void failedSyncShowsNoMembersWithAccess() throws Exception {
        // With the server stopped before sharing, the sync fails and the empty-state subtitle is
        // expected in place of the members.
        signedIn.server.stop();

        FragmentNavigationContainerActivity activity = shareWebServers();

        SignedInServer.waitFor(() -> activity.findViewById(R.id.no_members_no_shared_groups_subtitle) != null
                && activity.findViewById(R.id.no_members_no_shared_groups_subtitle).isShown());
        assertTrue(activity.findViewById(R.id.no_members_no_shared_groups_subtitle).isShown());
        // Closing from this state finishes the activity.
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the text of one row of a LinearLayout list; each row is expected to be a TextView.
     */
    private static String row(FragmentNavigationContainerActivity activity, int listId, int index) {
        return ((TextView) ((LinearLayout) activity.findViewById(listId)).getChildAt(index)).getText().toString();
    }

    @Test
    public void onAPaidTeamColleaguesAreInvitedByEmailAndShowAsPending() throws Exception {
        // Giving the owner's team three seats leads to the invite field after sharing.
        signedIn.server.setTeamSeats(SignedInServer.OWNER, 3);

        FragmentNavigationContainerActivity activity = shareWebServers();
        SignedInServer.waitFor(() -> activity.findViewById(R.id.invite_member_input_field) != null);
        EditText email = activity.findViewById(R.id.invite_member_input_field);
        email.setText("new@example.com");
        activity.findViewById(R.id.invite_button).performClick();
        SignedInServer.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.emails_list)).getChildCount() == 1
                && row(activity, R.id.emails_list, 0).endsWith(activity.getString(R.string.team_invite_state_invited)));

        // The server records the invite with the role "member", and the field is emptied after a
        // successful invite.
        assertEquals("member", signedIn.server.invitesOf(SignedInServer.OWNER).get("new@example.com"));
        assertEquals("", email.getText().toString());

        // An invalid address adds a second row marked as failed, and the server's invite count
        // stays at one.
        email.setText("not-an-address");
        activity.findViewById(R.id.invite_button).performClick();
        SignedInServer.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.emails_list)).getChildCount() == 2
                && row(activity, R.id.emails_list, 1).endsWith(activity.getString(R.string.team_invite_state_failed)));
        assertEquals(1, signedIn.server.invitesOf(SignedInServer.OWNER).size());
        assertEquals("Web servers", row(activity, R.id.shared_groups_list, 0));
    }

    @Test
    public void onATeamTrialTheSharedGroupsShowThenTheFlowEnds() throws Exception {
        FragmentNavigationContainerActivity activity = shareWebServers();

        // Here the shared groups list is a RecyclerView with a header in each row, unlike the
        // LinearLayout in the other tests. The wait therefore checks its type before counting
        // rows.
        SignedInServer.waitFor(() -> activity.findViewById(R.id.shared_groups_list) instanceof RecyclerView
                && ((RecyclerView) activity.findViewById(R.id.shared_groups_list)).getChildCount() == 1);
        RecyclerView groups = activity.findViewById(R.id.shared_groups_list);
        assertEquals("Web servers", ((TextView) groups.getChildAt(0).findViewById(R.id.header_text)).getText().toString());
        assertTrue(App.getInstance().getGroupDBAdapter().getItemByLocalId(web).isShared());
        // The neutral button ends the flow, and the wait below returns once the activity is
        // finishing.
        activity.findViewById(R.id.neutral_button).performClick();
        SignedInServer.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
