package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository;

import w.e0.c.a;

final class KeyStorageProviderFactory extends w.e0.d.m<TeamMembersRepository> implements a<TeamMembersRepository> {
    public static final KeyStorageProviderFactory INSTANCE;

    static {
        KeyStorageProviderFactory keyStorageProviderFactory = new KeyStorageProviderFactory();
        INSTANCE = keyStorageProviderFactory;
    }

    KeyStorageProviderFactory() {
        super(0);
    }

    @Override
    public final TeamMembersRepository invoke() {
        // Same key-value storage as CacheCentrifugeTokenRepository, not the insensitive store. The
        // repository also shares the locator's one Gson instance.
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        w.e0.d.l.d(keyValueStorage, "getInstance().keyValueStorage");
        return new TeamMembersRepository(keyValueStorage, ServiceLocator.INSTANCE.getGson());
    }
}
