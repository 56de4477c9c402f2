/*
 * Immutable holder for the flow's starting arguments. toBundle writes them to a Bundle and
 * fromBundle reads them back; the company-details screen calls fromBundle on its fragment
 * arguments. Builder and fromBundle share the same defaults, so an unset field and a missing key
 * both give "" or -1.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the create-team-trial flow: what starts it (e.g. "GROUP_SHARING"), the group to
 * share (-1 for a group not saved yet) and its title.
 */
public class TeamTrialArgs implements NavArgs {
    private final String feature;
    private final long groupId;
    private final String groupTitle;

    private TeamTrialArgs(String feature, long groupId, String groupTitle) {
        this.feature = feature;
        this.groupId = groupId;
        this.groupTitle = groupTitle;
    }

    public String getFeature() {
        return feature;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    /**
     * These keys must match the ones fromBundle reads.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("feature", feature);
        bundle.putLong("groupId", groupId);
        bundle.putString("groupTitle", groupTitle);
        return bundle;
    }

    public static TeamTrialArgs fromBundle(Bundle bundle) {
        // getString returns the default both for a missing key and for a stored null. A Builder
        // given a null title therefore round-trips to an empty title, not to null.
        return new TeamTrialArgs(bundle.getString("feature", ""), bundle.getLong("groupId", -1L),
                bundle.getString("groupTitle", ""));
    }

    public static class Builder {
        private String feature = "";
        private long groupId = -1L;
        private String groupTitle = "";

        public Builder setFeature(String feature) {
            this.feature = feature;
            return this;
        }

        public Builder setGroupId(long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
            return this;
        }

        public TeamTrialArgs build() {
            return new TeamTrialArgs(feature, groupId, groupTitle);
        }
    }
}
