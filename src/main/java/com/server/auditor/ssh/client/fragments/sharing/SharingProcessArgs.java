/*
 * Carries the ids of the groups to share between screens under the key "groupIds"; toBundle and
 * fromBundle use the same key, so a bundle from one reads back through the other.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Arguments of the sharing step: the ids of the groups to share. */
public class SharingProcessArgs implements NavArgs {
    private final long[] groupIds;

    public SharingProcessArgs(long[] groupIds) {
        this.groupIds = groupIds;
    }

    public static SharingProcessArgs fromBundle(Bundle bundle) {
        // A missing key gives null ids.
        return new SharingProcessArgs(bundle.getLongArray("groupIds"));
    }

    public long[] getGroupIds() {
        return groupIds;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLongArray("groupIds", groupIds);
        return bundle;
    }
}
