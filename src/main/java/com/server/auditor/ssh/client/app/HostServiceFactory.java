/*
 * Builds the SyncStorage returned by getSyncStorage from eight dependencies: six from
 * ServiceLocator, the insensitive key-value store from AppSettings and the SyncServiceHelper from
 * App. Reading the ServiceLocator getters runs their own factories, so a first call here can also
 * create the team-members, token-cache, session and sync repositories, the ApiClient, Gson and two
 * dispatchers.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.onboarding2.SyncStorage;
import com.server.auditor.ssh.client.repositories.CacheCentrifugeTokenRepository;
import com.server.auditor.ssh.client.repositories.SessionRepository;
import com.server.auditor.ssh.client.repositories.SyncRepository;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import kotlin.jvm.functions.Function0;

final class HostServiceFactory extends kotlin.jvm.internal.Lambda<SyncStorage> implements Function0<SyncStorage> {
    public static final HostServiceFactory INSTANCE;

    static {
        HostServiceFactory hostServiceFactory = new HostServiceFactory();
        INSTANCE = hostServiceFactory;
    }

    HostServiceFactory() {
        super(0);
    }

    @Override
    public final SyncStorage invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        // Local names follow the getters, not the types: keyStorage holds a TeamMembersRepository
        // and sessionRepository holds a CacheCentrifugeTokenRepository.
        TeamMembersRepository keyStorage = instance.getKeyStorage();
        CacheCentrifugeTokenRepository sessionRepository = instance.getSessionRepository();
        SessionRepository hostRepository = instance.getHostRepository();
        SyncRepository syncRepository = instance.getSyncRepository();
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        Gson gson = instance.getGson();
        SyncServiceHelper syncServiceHelper = App.getInstance().getSyncServiceHelper();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(syncServiceHelper, "getInstance().syncServiceHelper");
        // The dispatcher comes from getIoScope, the single-thread executor, not from
        // getBackgroundExecutor.
        return new SyncStorage(keyStorage, sessionRepository, hostRepository, syncRepository, insensitiveKeyValueRepository, gson, syncServiceHelper, instance.getIoScope());
    }
}
