package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.TeamAvatarCache;

import w.e0.c.a;

final class SyncStorageFactory extends w.e0.d.m<TeamAvatarCache> implements a<TeamAvatarCache> {
    public static final SyncStorageFactory INSTANCE;

    static {
        SyncStorageFactory syncStorageFactory = new SyncStorageFactory();
        INSTANCE = syncStorageFactory;
    }

    SyncStorageFactory() {
        super(0);
    }

    @Override
    public final TeamAvatarCache invoke() {
        // Builds the TeamAvatarCache returned by getKeyRepository. It takes no dependencies.
        return new TeamAvatarCache();
    }
}
