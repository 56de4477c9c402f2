/*
 * Builds the three ways out of the sharing step, each an action id plus a bundle whose keys match
 * what the target screen reads. The members route goes through ManyGroupsSharedMembersArgs and the
 * groups-shared route through GroupsSuccessfullySharedArgs. The invitations route writes its own
 * keys, which ManyGroupsSharedInvitationsFragment reads back. All three return the same small
 * Directions holder.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.team.GroupsSuccessfullySharedArgs;
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

/** Where the sharing step goes on: members with access, invitations by seat, or groups shared. */
public final class SharingProcessDirections {
    /**
     * Only static factories, so no instances.
     */
    private SharingProcessDirections() {
    }

    public static NavDirections actionMultipleGroupSharingProcessFragmentToManyGroupsSharedMembersFragment(
            long[] sharedGroupsIds, TeamMemberItemList members) {
        return new ManyGroupsSharedMembersArgs(sharedGroupsIds, members)
                .directions(R.id.action_multipleGroupSharingProcessFragment_to_manyGroupsSharedMembersFragment);
    }

    public static NavDirections actionMultipleGroupSharingProcessFragmentToManyGroupsSharedInvitationsFragment(
            int seatsCount, long[] sharedGroupsIds) {
        // These are the keys ManyGroupsSharedInvitationsFragment reads when it builds its
        // presenter.
        Bundle bundle = new Bundle();
        bundle.putInt("seatsCount", seatsCount);
        bundle.putLongArray("sharedGroupsIds", sharedGroupsIds);
        return new Directions(R.id.action_multipleGroupSharingProcessFragment_to_manyGroupsSharedInvitationsFragment, bundle);
    }

    public static NavDirections actionMultipleGroupSharingProcessFragmentToGroupsSuccessfullyShared(
            boolean isTrialExpired, long[] sharedGroupsIds) {
        return new Directions(R.id.action_multipleGroupSharingProcessFragment_to_groupsSuccessfullyShared,
                new GroupsSuccessfullySharedArgs(isTrialExpired, sharedGroupsIds).toBundle());
    }

    /**
     * Returns the action id and the very bundle it was built with.
     */
    static final class Directions implements NavDirections {
        private final int actionId;
        private final Bundle arguments;

        Directions(int actionId, Bundle arguments) {
            this.actionId = actionId;
            this.arguments = arguments;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }
}
