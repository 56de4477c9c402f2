package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.repositories.DatabaseHost;
import com.server.auditor.ssh.client.app.repositories.DatabaseRepository;
import com.server.auditor.ssh.client.app.repositories.HostHolder;
import com.server.auditor.ssh.client.app.repositories.HostSync;
import com.server.auditor.ssh.client.app.repositories.IdentityHolder;
import com.server.auditor.ssh.client.app.repositories.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.app.repositories.KeyValueRepository;
import com.server.auditor.ssh.client.app.repositories.SessionState;
import com.server.auditor.ssh.client.app.repositories.TerminalRepository;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorByAuthyRegisterRepository;
import com.server.auditor.ssh.client.help.ClipboardRepository;
import com.server.auditor.ssh.client.navigation.NavHeaderViewModel;
import com.server.auditor.ssh.client.navigation.NavigationHelper;
import com.server.auditor.ssh.client.onboarding2.SyncStorage;
import com.server.auditor.ssh.client.onboarding2.storage.KnownHostsStore;
import com.server.auditor.ssh.client.repositories.CacheCentrifugeTokenRepository;
import com.server.auditor.ssh.client.repositories.CompletionRepository;
import com.server.auditor.ssh.client.repositories.DownloadTeamMemberAvatarApiRepository;
import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository;
import com.server.auditor.ssh.client.repositories.SessionRepository;
import com.server.auditor.ssh.client.repositories.SyncRepository;
import com.server.auditor.ssh.client.repositories.TeamAvatarCache;
import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;
import com.server.auditor.ssh.client.repositories.auth.AccountKeys;
import com.server.auditor.ssh.client.repositories.auth.SettingsRepository;
import com.server.auditor.ssh.client.repositories.auth.TeamRepository;
import com.server.auditor.ssh.client.repositories.team.GroupLocalDataSource;
import com.server.auditor.ssh.client.repositories.team.GroupRemoteDataSource;
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository;
import com.server.auditor.ssh.client.repositories.twofactor.TwoFactorByTOTPRegisterRepository;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import w.e0.c.a;

// Lazily created, application-wide dependencies.
public final class ServiceLocator {
    /**
     * Set first, since static fields initialize in declaration order. The factories reach their
     * dependencies through this instance's getters, not through the fields.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();
    /**
     * Fixed pool of one thread, returned by getBackgroundExecutor and handed to most of the
     * API-backed repositories built here.
     */
    private static final w.h backgroundExecutor = w.j.b(BackgroundExecutorFactory.INSTANCE);
    /**
     * A separate pool of one, returned by getBackgroundScope. It runs alongside the thread above,
     * not on it.
     */
    private static final w.h singleThreadExecutor = w.j.b(FixedThreadScopeFactory.INSTANCE);
    /**
     * What a holder yields is set by the factory passed in, not by the field name. This one yields
     * the NavHeaderViewModel returned by getNavigationHolder.
     */
    private static final w.h navigationHelper = w.j.a(w.m.NONE, NavigationHolderFactory.INSTANCE);
    /**
     * Yields the NavigationHelper returned by getNavigationHelper.
     */
    private static final w.h navigationHolder = w.j.a(w.m.NONE, NavigationHelperFactory.INSTANCE);
    private static final w.h helpService = w.j.a(w.m.NONE, HelpServiceFactory.INSTANCE);
    private static final w.h sessionFactory = w.j.a(w.m.NONE, SessionHolderFactory.INSTANCE);
    private static final w.h sessionStateProvider = w.j.a(w.m.NONE, SessionStateFactory.INSTANCE);
    /**
     * Yields the HostHolder returned by getHostStateHolder.
     */
    private static final w.h sessionRepositoryHolder = w.j.a(w.m.NONE, HostHolderFactory.INSTANCE);
    private static final w.h terminalRepository = w.j.a(w.m.NONE, TerminalRepositoryFactory.INSTANCE);
    private static final w.h apiKeyHolder = w.j.a(w.m.NONE, ApiKeyHolderFactory.INSTANCE);
    private static final w.h keyValueRepositoryHolder = w.j.a(w.m.NONE, KeyValueRepositoryFactory.INSTANCE);
    private static final w.h hostSyncProvider = w.j.a(w.m.NONE, HostSyncFactory.INSTANCE);
    /**
     * Yields the TeamRepository returned by getTeamRepository. The next field yields the
     * AccountKeys returned by getKeyCacheHolder.
     */
    private static final w.h keyStorageHolder = w.j.a(w.m.NONE, SnippetStoreFactory.INSTANCE);
    private static final w.h keyCacheHolder = w.j.a(w.m.NONE, KeyStorageFactory.INSTANCE);
    private static final w.h profileHolder = w.j.a(w.m.NONE, ProfileHolderFactory.INSTANCE);
    private static final w.h snippetRepositoryHolder = w.j.a(w.m.NONE, SnippetRepositoryFactory.INSTANCE);
    private static final w.h profileRepositoryHolder = w.j.a(w.m.NONE, ProfileRepositoryFactory.INSTANCE);
    private static final w.h groupRepositoryHolder = w.j.a(w.m.NONE, DatabaseHostFactory.INSTANCE);
    private static final w.h tagRepositoryHolder = w.j.a(w.m.NONE, DatabaseRepositoryFactory.INSTANCE);
    private static final w.h settingsRepositoryHolder = w.j.a(w.m.NONE, SettingsRepositoryFactory.INSTANCE);
    private static final w.h identityRepositoryHolder = w.j.a(w.m.NONE, KnownHostsStoreFactory.INSTANCE);
    private static final w.h gsonHolder = w.j.a(w.m.NONE, GsonFactory.INSTANCE);
    private static final w.h syncServiceHolder = w.j.b(SyncServiceFactory.INSTANCE);
    private static final w.h syncServiceHelperHolder = w.j.b(SessionRepositoryFactory.INSTANCE);
    private static final w.h sessionRepositoryProvider = w.j.b(KeyStorageProviderFactory.INSTANCE);
    private static final w.h keyValueStorageProvider = w.j.b(KeyCacheFactory.INSTANCE);
    private static final w.h syncRepositoryHolder = w.j.b(SyncHolderFactory.INSTANCE);
    private static final w.h hostRepositoryHolder = w.j.b(HostRepositoryFactory.INSTANCE);
    /**
     * Third single-thread dispatcher, built from newSingleThreadExecutor. It is returned by
     * getIoScope and given to SyncStorage.
     */
    private static final w.h ioScopeHolder = w.j.b(SingleThreadScopeFactory.INSTANCE);
    private static final w.h syncStorageHolder = w.j.b(HostServiceFactory.INSTANCE);
    private static final w.h snippetStateHolder = w.j.b(IdentityHolderFactory.INSTANCE);
    private static final w.h hostStateHolder = w.j.b(TagStoreFactory.INSTANCE);
    private static final w.h fileHolder = w.j.b(HostStateFactory.INSTANCE);
    private static final w.h commandBinderHolder = w.j.b(SyncStorageFactory.INSTANCE);
    /**
     * Held directly, not in a holder, so each invoke reads the version code from AppSettings
     * again.
     */
    private static final a<Integer> versionProvider = VersionProviderFactory.INSTANCE;
    private static final w.h completionHolder = w.j.b(CompletionServiceFactory.INSTANCE);
    /**
     * Yields the KnownHostsStore returned by getKnownHostsStore.
     */
    private static final w.h teamHolder = w.j.b(SyncRepositoryFactory.INSTANCE);

    /**
     * Private, so INSTANCE is the only locator.
     */
    private ServiceLocator() {
    }

    public final ApiClient getApiKeyHolder() {
        return (ApiClient) apiKeyHolder.getValue();
    }

    public final AccountKeys getKeyCacheHolder() {
        return (AccountKeys) keyCacheHolder.getValue();
    }

    public final HostSync getHostSyncProvider() {
        return (HostSync) hostSyncProvider.getValue();
    }

    /**
     * The TeamMembersRepository built by KeyStorageProviderFactory.
     */
    public final TeamMembersRepository getKeyStorage() {
        return (TeamMembersRepository) sessionRepositoryProvider.getValue();
    }

    /**
     * Not the same dispatcher as getBackgroundExecutor. Work sent here does not wait for tasks
     * queued there.
     */
    public final ExecutorCoroutineDispatcher getBackgroundScope() {
        return (ExecutorCoroutineDispatcher) singleThreadExecutor.getValue();
    }

    public final TwoFactorAuthRepository getProfileRepository() {
        return (TwoFactorAuthRepository) profileRepositoryHolder.getValue();
    }

    public final TwoFactorByAuthyRegisterRepository getProfileHolder() {
        return (TwoFactorByAuthyRegisterRepository) profileHolder.getValue();
    }

    public final TwoFactorByTOTPRegisterRepository getSnippetRepository() {
        return (TwoFactorByTOTPRegisterRepository) snippetRepositoryHolder.getValue();
    }

    public final TerminalRepository getTerminalRepository() {
        return (TerminalRepository) terminalRepository.getValue();
    }

    public final WasDataSharedRepository getWasDataSharedRepository() {
        return (WasDataSharedRepository) syncServiceHelperHolder.getValue();
    }

    public final IsFirstSyncDoneRepository getSyncServiceHolder() {
        return (IsFirstSyncDoneRepository) syncServiceHolder.getValue();
    }

    public final KeyValueRepository getIdentityRepository() {
        return (KeyValueRepository) keyValueRepositoryHolder.getValue();
    }

    /**
     * The TeamAvatarCache built by SyncStorageFactory.
     */
    public final TeamAvatarCache getKeyRepository() {
        return (TeamAvatarCache) commandBinderHolder.getValue();
    }

    /**
     * The CacheCentrifugeTokenRepository built by KeyCacheFactory.
     */
    public final CacheCentrifugeTokenRepository getSessionRepository() {
        return (CacheCentrifugeTokenRepository) keyValueStorageProvider.getValue();
    }

    /**
     * The first request also resolves the six located services that HostServiceFactory passes to
     * SyncStorage.
     */
    public final SyncStorage getSyncStorage() {
        return (SyncStorage) syncStorageHolder.getValue();
    }

    public final ExecutorCoroutineDispatcher getIoScope() {
        return (ExecutorCoroutineDispatcher) ioScopeHolder.getValue();
    }

    public final DatabaseHost getGroupRepository() {
        return (DatabaseHost) groupRepositoryHolder.getValue();
    }

    public final DatabaseRepository getTagRepository() {
        return (DatabaseRepository) tagRepositoryHolder.getValue();
    }

    public final ClipboardRepository getHelpService() {
        return (ClipboardRepository) helpService.getValue();
    }

    public final CompletionRepository getCompletionService() {
        return (CompletionRepository) completionHolder.getValue();
    }

    public final SettingsRepository getSettingsRepository() {
        return (SettingsRepository) settingsRepositoryHolder.getValue();
    }

    /**
     * Returns the same function object each time; the version is only read when that object is
     * invoked.
     */
    public final a<Integer> getVersionProvider() {
        return versionProvider;
    }

    public final TeamRepository getTeamRepository() {
        return (TeamRepository) keyStorageHolder.getValue();
    }

    public final DownloadTeamMemberAvatarApiRepository getSnippetHolder() {
        return (DownloadTeamMemberAvatarApiRepository) fileHolder.getValue();
    }

    public final HostHolder getHostStateHolder() {
        return (HostHolder) sessionRepositoryHolder.getValue();
    }

    public final InAppNotificationsCacheRepository getHostHolder() {
        return (InAppNotificationsCacheRepository) sessionFactory.getValue();
    }

    public final SessionState getSessionHolder() {
        return (SessionState) sessionStateProvider.getValue();
    }

    public final Gson getGson() {
        return (Gson) gsonHolder.getValue();
    }

    public final GroupLocalDataSource getSnippetStore() {
        return (GroupLocalDataSource) hostStateHolder.getValue();
    }

    public final GroupRemoteDataSource getTagStore() {
        return (GroupRemoteDataSource) snippetStateHolder.getValue();
    }

    public final IdentityHolder getIdentityHolder() {
        return (IdentityHolder) identityRepositoryHolder.getValue();
    }

    /**
     * Shared by most repositories here. A task that blocks this one thread delays all of them.
     */
    public final ExecutorCoroutineDispatcher getBackgroundExecutor() {
        return (ExecutorCoroutineDispatcher) backgroundExecutor.getValue();
    }

    public final NavigationHelper getNavigationHelper() {
        return (NavigationHelper) navigationHolder.getValue();
    }

    public final NavHeaderViewModel getNavigationHolder() {
        return (NavHeaderViewModel) navigationHelper.getValue();
    }

    public final KnownHostsStore getKnownHostsStore() {
        return (KnownHostsStore) teamHolder.getValue();
    }

    public final SyncRepository getSyncRepository() {
        return (SyncRepository) syncRepositoryHolder.getValue();
    }

    /**
     * The SessionRepository built by HostRepositoryFactory.
     */
    public final SessionRepository getHostRepository() {
        return (SessionRepository) hostRepositoryHolder.getValue();
    }
}
