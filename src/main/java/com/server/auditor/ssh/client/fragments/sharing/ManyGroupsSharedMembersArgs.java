/*
 * Holds the arguments of the members-with-access screen and moves them through a Bundle:
 * directions writes both values under fixed keys, and fromBundle reads them back under the same
 * keys.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

/** Arguments of the members-with-access screen: the shared groups and the team's members. */
public class ManyGroupsSharedMembersArgs implements NavArgs {
    private final long[] sharedGroupsIds;
    private final TeamMemberItemList members;

    public ManyGroupsSharedMembersArgs(long[] sharedGroupsIds, TeamMemberItemList members) {
        this.sharedGroupsIds = sharedGroupsIds;
        this.members = members;
    }

    public static ManyGroupsSharedMembersArgs fromBundle(Bundle bundle) {
        // A missing key gives null ids or null members; a value of another type under "members"
        // fails the cast.
        return new ManyGroupsSharedMembersArgs(bundle.getLongArray("sharedGroupsIds"),
                (TeamMemberItemList) bundle.getSerializable("members"));
    }

    public long[] getSharedGroupsIds() {
        return sharedGroupsIds;
    }

    public TeamMemberItemList getMembers() {
        return members;
    }

    /**
     * Package-private so SharingProcessDirections builds the navigation from it, which keeps its
     * keys in step with fromBundle.
     */
    NavDirections directions(int actionId) {
        Bundle bundle = new Bundle();
        bundle.putLongArray("sharedGroupsIds", sharedGroupsIds);
        bundle.putSerializable("members", members);
        return new SharingProcessDirections.Directions(actionId, bundle);
    }
}
