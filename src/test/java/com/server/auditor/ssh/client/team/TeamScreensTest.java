/*
 * Drives the team screens of the real drawer activity against a local ApiServer signed in as
 * OWNER: the member list with its invitation-link copy button, and the invite-colleagues flow with
 * email invites and the team two-factor switch. Each test opens a screen from the navigation
 * drawer menu, acts on its views, then waits with await until the UI or the server's recorded
 * state catches up, since results arrive asynchronously. start builds a fresh server and activity
 * for every test and stop shuts that server down.
 */
package com.server.auditor.ssh.client.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository.TeamItem;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The team screens, opened from the drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {
    private static final String COLLEAGUE = "colleague@example.com";

    private SignedInServer signedIn;
    private SshNavigationDrawerActivity main;

    @Before
    public void start() throws Exception {
        // Created before the activity, so the stored key and server URL are already in place when
        // the activity starts.
        signedIn = new SignedInServer();
        // Marks onboarding as done so the drawer activity shows its normal content.
        AppSettings.getInstance().setOnboardingCompleted(true);
        main = Robolectric.setupActivity(SshNavigationDrawerActivity.class);
    }

    @After
    public void stop() {
        signedIn.server.stop();
    }

    private void openFromDrawer(int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Runs the drawer item's action as a tap would; idling the looper then runs whatever
        // fragment change or activity start it posted.
        drawer.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        SignedInServer.waitFor(done);
        // waitFor returns on timeout without failing, so this final check turns a timeout into a
        // test failure.
        assertTrue(done.getAsBoolean());
    }

    private Activity inviteColleagues() {
        openFromDrawer(R.id.team_invite_colleagues_item);
        // The drawer item only records an intent for FragmentNavigationContainerActivity; the test
        // builds and sets up that activity from the recorded intent.
        Activity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return flow;
    }

    @Test
    public void theInvitationLinkIsCopiedToTheClipboard() throws Exception {
        openFromDrawer(R.id.who_is_in_termius_item);
        View section = main.findViewById(R.id.copy_invitation_link_section);
        // Waits for the copy-link section to show and for the list to hold a single row, OWNER
        // alone, before clicking copy.
        await(() -> section.getVisibility() == View.VISIBLE);
        RecyclerView members = main.findViewById(R.id.presence_list);
        await(() -> members.getAdapter().getItemCount() == 1);

        main.findViewById(R.id.copy_invitation_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected link is the one the server issued for OWNER, so the clipboard must hold
        // exactly what the server handed out.
        String link = signedIn.server.invitationLinkOf(SignedInServer.OWNER);
        await(() -> clipboard.hasPrimaryClip()
                && link.contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void anInviteByEmailIsAPendingMemberAndRequiredTwoFactorIsKept() throws Exception {
        Activity flow = inviteColleagues();
        ((EditText) flow.findViewById(R.id.invite_member_input_field)).setText(COLLEAGUE);
        shadowOf(Looper.getMainLooper()).idle();
        flow.findViewById(R.id.invite_button).performClick();
        await(() -> signedIn.server.invitesOf(SignedInServer.OWNER).containsKey(COLLEAGUE));
        // The server records the invite by email with the role member.
        assertEquals("member", signedIn.server.invitesOf(SignedInServer.OWNER).get(COLLEAGUE));
        RecyclerView invites = flow.findViewById(R.id.emails_list);
        await(() -> invites.getAdapter().getItemCount() == 1);

        ((EditText) flow.findViewById(R.id.invite_member_input_field)).setText("not-an-email");
        shadowOf(Looper.getMainLooper()).idle();
        // An address that is not an email adds a second row showing the failed state, while the
        // server still holds just the first invite.
        flow.findViewById(R.id.invite_button).performClick();
        // getChildCount is awaited too, because the adapter can count the new row before the
        // RecyclerView has laid it out and findViewById on child 1 would fail.
        await(() -> invites.getAdapter().getItemCount() == 2 && invites.getChildCount() == 2
                && flow.getString(R.string.team_invite_state_failed).contentEquals(
                        ((TextView) invites.getChildAt(1).findViewById(R.id.footer_text)).getText()));
        assertEquals(1, signedIn.server.invitesOf(SignedInServer.OWNER).size());

        // Calls the repository's suspend refresh directly, blocking in runBlocking; c is the
        // continuation runBlocking passes into the lambda.
        assertTrue(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> ServiceLocator.INSTANCE.getTeamRepository().refreshMembers(c)));
        shadowOf(Looper.getMainLooper()).idle();
        // The refreshed list is read from the key storage's members LiveData, where the colleague
        // appears as a pending invite.
        List<TeamItem> members = ServiceLocator.INSTANCE.getKeyStorage().getMembers().getValue();
        assertTrue(members.stream().anyMatch(m -> m.getEmail().equals(COLLEAGUE) && m.isPendingInvite()));

        SwitchCompat twoFactor = flow.findViewById(R.id.switch_2fa_forced);
        twoFactor.performClick();
        // Waits for the server's flag and for the switch to be enabled again, then checks it
        // stayed on with no error title shown.
        await(() -> signedIn.server.teamTwoFactorRequiredOf(SignedInServer.OWNER) && twoFactor.isEnabled());
        assertTrue(twoFactor.isChecked());
        assertEquals(View.GONE, flow.findViewById(R.id.error_title_2fa).getVisibility());

        TextView done = flow.findViewById(R.id.continue_button);
        // After the flow's changes the continue button reads Done, and clicking it finishes the
        // activity.
        assertEquals(flow.getString(R.string.done), done.getText().toString());
        done.performClick();
        await(flow::isFinishing);
    }

    @Test
    public void aRefusedTwoFactorRuleRevertsTheSwitch() throws Exception {
        // Puts a second account into OWNER's team and stores its key as well; in this state the
        // app's request to require two-factor is refused.
        signedIn.server.addAccount(COLLEAGUE, "secret");
        signedIn.server.joinTeam(SignedInServer.OWNER, COLLEAGUE);
        ApiKeyStore.INSTANCE.store(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(COLLEAGUE, signedIn.server.apiKeyOf(COLLEAGUE), null, null));
        AppSettings.getInstance().apply();

        Activity flow = inviteColleagues();
        SwitchCompat twoFactor = flow.findViewById(R.id.switch_2fa_forced);
        twoFactor.performClick();
        View error = flow.findViewById(R.id.error_title_2fa);
        // The error title appears and the switch becomes usable again, but unchecked, and the
        // server's flag stays off.
        await(() -> error.getVisibility() == View.VISIBLE && twoFactor.isEnabled());
        assertFalse(twoFactor.isChecked());
        assertFalse(signedIn.server.teamTwoFactorRequiredOf(SignedInServer.OWNER));
    }
}
