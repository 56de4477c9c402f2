/*
 * Builds the TeamMembersRepository returned by getKeyStorage, pairing AppSettings' KeyValueStorage
 * with the shared Gson.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository;

import kotlin.jvm.functions.Function0;

final class KeyStorageProviderFactory extends kotlin.jvm.internal.Lambda<TeamMembersRepository> implements Function0<TeamMembersRepository> {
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
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        // The storage is checked before getGson is called, so a missing storage fails without
        // creating Gson; KeyCacheFactory builds its token cache over the storage from the same
        // AppSettings getter.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(keyValueStorage, "getInstance().keyValueStorage");
        return new TeamMembersRepository(keyValueStorage, ServiceLocator.INSTANCE.getGson());
    }
}
