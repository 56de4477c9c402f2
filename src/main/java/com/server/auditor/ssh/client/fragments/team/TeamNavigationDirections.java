/*
 * Gives the action from the groups-shared screen to the invite-colleagues screen, which carries no
 * arguments.
 */
package com.server.auditor.ssh.client.fragments.team;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/** Team screens' global actions. */
public final class TeamNavigationDirections {
    private TeamNavigationDirections() {
    }

    public static NavDirections actionGroupsSuccessfullySharedToInviteColleaguesAfterGroupsSharing() {
        return new ActionOnlyNavDirections(R.id.action_groupsSuccessfullyShared_to_inviteColleaguesAfterGroupsSharing);
    }
}
