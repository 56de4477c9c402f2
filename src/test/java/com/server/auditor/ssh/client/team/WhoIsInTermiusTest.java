/*
 * Tests WhoIsInTermiusPresenter directly against a local ApiServer signed in as OWNER, with
 * RecordingView logging each view callback as a string in arrival order. The tests then assert on
 * which calls arrived and in what order: the first reads the member list through the presenter's
 * LiveData and the copied link, the second stops the server to reach the network-error path.
 */
package com.server.auditor.ssh.client.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.invitation.InvitationLinkView;
import com.server.auditor.ssh.client.presenters.WhoIsInTermiusPresenter;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository.TeamItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The team list and the invitation link of a team trial, as the presenter gets them from the server. */
@RunWith(RobolectricTestRunner.class)
public class WhoIsInTermiusTest {
    private SignedInServer signedIn;

    @Before
    public void start() throws Exception {
        signedIn = new SignedInServer();
    }

    @After
    public void stop() {
        signedIn.server.stop();
    }

    /**
     * Each callback appends its label plus any argument, e.g. copyInvitationLink(x) adds "copy x"
     * and showThrottlingError(5) adds "throttled 5".
     */
    static final class RecordingView implements InvitationLinkView {
        final List<String> calls = new ArrayList<>();

        @Override public void updateInvitationLinkSectionVisibility(boolean visible) { calls.add("visible " + visible); }
        @Override public void initView() { calls.add("init"); }
        @Override public void showNetworkError() { calls.add("network"); }
        @Override public void copyInvitationLink(String invitationLink) { calls.add("copy " + invitationLink); }
        @Override public void showUnknownError() { calls.add("unknown"); }
        @Override public void showErrorSnackBar(String errorMsg) { calls.add("error " + errorMsg); }
        @Override public void showThrottlingError(int delaySec) { calls.add("throttled " + delaySec); }
        @Override public void resetInvitationLinkButton() { calls.add("reset"); }
    }

    @Test
    public void membersAreListedAndTheInvitationLinkIsHandedToTheView() throws Exception {
        WhoIsInTermiusPresenter presenter = new WhoIsInTermiusPresenter();
        RecordingView view = new RecordingView();
        presenter.attachView(view);
        // attachView calls initView first, and reports the link section visible once the server's
        // answer arrives.
        SignedInServer.waitFor(() -> view.calls.contains("visible true"));
        assertEquals("init", view.calls.get(0));

        // A one-element array lets the observer lambda store the latest list, since a lambda
        // cannot assign a local variable.
        List<TeamItem>[] members = new List[1];
        presenter.getTeams().observeForever(list -> members[0] = list);
        SignedInServer.waitFor(() -> members[0] != null && !members[0].isEmpty());
        // OWNER is the team's only account, so the first item is OWNER.
        assertEquals(SignedInServer.OWNER, members[0].get(0).getName());

        presenter.onCopyInvitationLinkButtonClicked();
        // The expected entry is the copy label followed by the link the server issued for OWNER.
        String copy = "copy " + signedIn.server.invitationLinkOf(SignedInServer.OWNER);
        SignedInServer.waitFor(() -> view.calls.contains(copy));
        assertTrue(view.calls.contains(copy));
    }

    @Test
    public void anUnreachableServerResetsTheCopyButton() throws Exception {
        // Stopped before the presenter exists, so both its initial load and the copy request fail
        // to reach the server.
        signedIn.server.stop();
        WhoIsInTermiusPresenter presenter = new WhoIsInTermiusPresenter();
        RecordingView view = new RecordingView();
        presenter.attachView(view);
        presenter.onCopyInvitationLinkButtonClicked();
        SignedInServer.waitFor(() -> view.calls.contains("network"));
        // Only the order of reset before network is checked; other entries may fall anywhere in
        // the list.
        int reset = view.calls.indexOf("reset"); // the link section's visibility may still arrive at any time
        assertTrue(reset >= 0 && reset < view.calls.indexOf("network"));
        // A fresh signed-in server replaces the stopped one, so stop has a running server to shut
        // down.
        signedIn = new SignedInServer();
    }
}
