/*
 * Holds the team id for the manage-plan screen and writes it to a bundle under "teamId". The
 * constructor is private, so instances come only from Builder(teamId).build().
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Arguments of the team-trial manage-plan screen: the team. */
public class TeamManagePlanArgs implements NavArgs {
    private final long teamId;

    private TeamManagePlanArgs(long teamId) {
        this.teamId = teamId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("teamId", teamId);
        return bundle;
    }

    public static class Builder {
        private final long teamId;

        public Builder(long teamId) {
            this.teamId = teamId;
        }

        public TeamManagePlanArgs build() {
            return new TeamManagePlanArgs(teamId);
        }
    }
}
