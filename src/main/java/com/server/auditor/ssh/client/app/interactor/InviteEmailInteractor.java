package com.server.auditor.ssh.client.app.interactor;

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite;
import com.server.auditor.ssh.client.repositories.team.ShareRepository;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Invites e-mails to the team one by one and keeps the list of this screen's invites: each shows
 * as being invited at once, then as invited or failed when the server has answered.
 */
public final class InviteEmailInteractor {
    public interface InvitationsListener {
        void onInvitingTeamMember(List<TeamMemberInvite> list);

        void onSuccessInviteTeamMember(List<TeamMemberInvite> list);

        void onFailedInviteTeamMember(List<TeamMemberInvite> list);
    }

    private final ShareRepository shareRepository;
    private final InvitationsListener listener;
    private final List<TeamMemberInvite> invites = new ArrayList<>();

    public InviteEmailInteractor(ShareRepository shareRepository, InvitationsListener listener) {
        this.shareRepository = shareRepository;
        this.listener = listener;
    }

    public void invite(String email, String role) {
        String address = email.trim();
        listener.onInvitingTeamMember(update(new TeamMemberInvite(address, role, TeamMemberInvite.State.INVITING)));
        shareRepository.invite(address, role, result -> {
            if (result instanceof ShareRepository.InviteResult.Success) {
                listener.onSuccessInviteTeamMember(update(new TeamMemberInvite(address, role, TeamMemberInvite.State.INVITED)));
            } else {
                listener.onFailedInviteTeamMember(update(new TeamMemberInvite(address, role, TeamMemberInvite.State.FAILED)));
            }
            return Unit.INSTANCE;
        });
    }

    /** Puts the invite in place of an earlier one for the same e-mail and returns a copy of the list. */
    private List<TeamMemberInvite> update(TeamMemberInvite invite) {
        synchronized (invites) {
            for (int i = 0; i < invites.size(); i++) {
                if (invites.get(i).getEmail().equals(invite.getEmail())) {
                    invites.set(i, invite);
                    return new ArrayList<>(invites);
                }
            }
            invites.add(invite);
            return new ArrayList<>(invites);
        }
    }
}
