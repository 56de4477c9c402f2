package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** The team-trial share-group screen; only its arguments are used so far. */
public final class TeamShareGroupFragment {

    private TeamShareGroupFragment() {
    }

    /** Whether the team has no group to share yet, and the team. */
    public static class TeamShareGroupArgs implements NavArgs {
        private final boolean noGroups;
        private final long teamId;

        public TeamShareGroupArgs(boolean noGroups, long teamId) {
            this.noGroups = noGroups;
            this.teamId = teamId;
        }

        public TeamShareGroupArgs build() {
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("noGroups", noGroups);
            bundle.putLong("teamId", teamId);
            return bundle;
        }
    }
}
