/*
 * Creates a TeamAvatarCache with no arguments; ServiceLocator keeps it in commandBinderHolder and
 * returns it from getKeyRepository, so the process shares one cache after the first call.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.TeamAvatarCache;

import kotlin.jvm.functions.Function0;

final class SyncStorageFactory extends kotlin.jvm.internal.Lambda<TeamAvatarCache> implements Function0<TeamAvatarCache> {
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
        return new TeamAvatarCache();
    }
}
