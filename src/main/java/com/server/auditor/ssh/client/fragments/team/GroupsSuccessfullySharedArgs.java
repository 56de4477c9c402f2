/*
 * Carries whether the trial has expired and the shared group ids to the groups-shared screen;
 * toBundle and fromBundle use the same two keys, so a round trip gives back the same values.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Arguments of the groups-shared screen: which flow led there and the ids of the shared groups. */
public class GroupsSuccessfullySharedArgs implements NavArgs {
    private final boolean isTrialExpired;
    private final long[] sharedGroupsIds;

    public GroupsSuccessfullySharedArgs(boolean isTrialExpired, long[] sharedGroupsIds) {
        this.isTrialExpired = isTrialExpired;
        this.sharedGroupsIds = sharedGroupsIds;
    }

    public static GroupsSuccessfullySharedArgs fromBundle(Bundle bundle) {
        // A missing flag reads as false and missing ids as null.
        return new GroupsSuccessfullySharedArgs(bundle.getBoolean("isTrialExpired"),
                bundle.getLongArray("sharedGroupsIds"));
    }

    public boolean isTrialExpired() {
        return isTrialExpired;
    }

    public long[] getSharedGroupsIds() {
        return sharedGroupsIds;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTrialExpired", isTrialExpired);
        bundle.putLongArray("sharedGroupsIds", sharedGroupsIds);
        return bundle;
    }
}
