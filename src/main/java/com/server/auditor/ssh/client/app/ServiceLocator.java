/*
 * Holds each shared service of the app package as a static kotlin.Lazy whose initializer is one of
 * the zero-argument factory singletons. Each public getter calls its holder's getValue() and casts
 * the result, so the first call runs the factory and later calls return the cached object.
 * Factories fetch their own dependencies back through ServiceLocator.INSTANCE, so the getters
 * build a dependency graph on demand, with ApiClient, Gson and the background dispatcher at its
 * roots. Field and getter names do not always match each other or the type held, so the factory
 * named on each field decides what its getter returns.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.repositories.DatabaseHost;
import com.server.auditor.ssh.client.app.repositories.DatabaseRepository;
import com.server.auditor.ssh.client.app.repositories.HostHolder;
import com.server.auditor.ssh.client.app.repositories.HostSync;
import com.server.auditor.ssh.client.app.repositories.IdentityHolder;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository;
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

import kotlin.jvm.functions.Function0;

// Lazily created, application-wide dependencies.
public final class ServiceLocator {
    /**
     * Created first during static initialization, which is enough because factories touch INSTANCE
     * only inside invoke, and invoke runs after class initialization has finished.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();
    /**
     * A synchronized lazy: concurrent first calls wait while one thread builds the dispatcher, so
     * this holder creates a single thread pool.
     */
    private static final kotlin.Lazy backgroundExecutor = kotlin.LazyKt.lazy(BackgroundExecutorFactory.INSTANCE);
    /**
     * A second, separate one-thread dispatcher, returned by getBackgroundScope; it does not share
     * a thread with backgroundExecutor.
     */
    private static final kotlin.Lazy singleThreadExecutor = kotlin.LazyKt.lazy(FixedThreadScopeFactory.INSTANCE);
    /**
     * From here through gsonHolder, holders use LazyThreadSafetyMode.NONE, with no lock, so
     * concurrent first calls may run the factory more than once and return different instances.
     * This field holds the NavHeaderViewModel.
     */
    private static final kotlin.Lazy navigationHelper = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, NavigationHolderFactory.INSTANCE);
    private static final kotlin.Lazy navigationHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, NavigationHelperFactory.INSTANCE);
    private static final kotlin.Lazy helpService = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, HelpServiceFactory.INSTANCE);
    private static final kotlin.Lazy sessionFactory = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, SessionHolderFactory.INSTANCE);
    private static final kotlin.Lazy sessionStateProvider = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, SessionStateFactory.INSTANCE);
    private static final kotlin.Lazy sessionRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, HostHolderFactory.INSTANCE);
    private static final kotlin.Lazy terminalRepository = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, TerminalRepositoryFactory.INSTANCE);
    /**
     * A NONE-mode holder, yet factories behind synchronized holders, such as syncRepositoryHolder,
     * also call getApiKeyHolder, so its first read can happen on whichever thread first needs any
     * of them.
     */
    private static final kotlin.Lazy apiKeyHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, ApiKeyHolderFactory.INSTANCE);
    private static final kotlin.Lazy keyValueRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, KeyValueRepositoryFactory.INSTANCE);
    private static final kotlin.Lazy hostSyncProvider = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, HostSyncFactory.INSTANCE);
    private static final kotlin.Lazy keyStorageHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, SnippetStoreFactory.INSTANCE);
    private static final kotlin.Lazy keyCacheHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, KeyStorageFactory.INSTANCE);
    private static final kotlin.Lazy profileHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, ProfileHolderFactory.INSTANCE);
    private static final kotlin.Lazy snippetRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, SnippetRepositoryFactory.INSTANCE);
    private static final kotlin.Lazy profileRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, ProfileRepositoryFactory.INSTANCE);
    private static final kotlin.Lazy groupRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, DatabaseHostFactory.INSTANCE);
    private static final kotlin.Lazy tagRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, DatabaseRepositoryFactory.INSTANCE);
    private static final kotlin.Lazy settingsRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, SettingsRepositoryFactory.INSTANCE);
    private static final kotlin.Lazy identityRepositoryHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, KnownHostsStoreFactory.INSTANCE);
    private static final kotlin.Lazy gsonHolder = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, GsonFactory.INSTANCE);
    /**
     * From here on, holders use the default synchronized mode again, so each one runs its factory
     * once per successful build even under concurrent first calls.
     */
    private static final kotlin.Lazy syncServiceHolder = kotlin.LazyKt.lazy(SyncServiceFactory.INSTANCE);
    private static final kotlin.Lazy syncServiceHelperHolder = kotlin.LazyKt.lazy(SessionRepositoryFactory.INSTANCE);
    private static final kotlin.Lazy sessionRepositoryProvider = kotlin.LazyKt.lazy(KeyStorageProviderFactory.INSTANCE);
    private static final kotlin.Lazy keyValueStorageProvider = kotlin.LazyKt.lazy(KeyCacheFactory.INSTANCE);
    private static final kotlin.Lazy syncRepositoryHolder = kotlin.LazyKt.lazy(SyncHolderFactory.INSTANCE);
    private static final kotlin.Lazy hostRepositoryHolder = kotlin.LazyKt.lazy(HostRepositoryFactory.INSTANCE);
    /**
     * The third one-thread dispatcher, from newSingleThreadExecutor; HostServiceFactory passes it
     * to SyncStorage.
     */
    private static final kotlin.Lazy ioScopeHolder = kotlin.LazyKt.lazy(SingleThreadScopeFactory.INSTANCE);
    private static final kotlin.Lazy syncStorageHolder = kotlin.LazyKt.lazy(HostServiceFactory.INSTANCE);
    private static final kotlin.Lazy snippetStateHolder = kotlin.LazyKt.lazy(IdentityHolderFactory.INSTANCE);
    private static final kotlin.Lazy hostStateHolder = kotlin.LazyKt.lazy(TagStoreFactory.INSTANCE);
    private static final kotlin.Lazy fileHolder = kotlin.LazyKt.lazy(HostStateFactory.INSTANCE);
    private static final kotlin.Lazy commandBinderHolder = kotlin.LazyKt.lazy(SyncStorageFactory.INSTANCE);
    /**
     * Not lazy: the function itself is stored, so each invoke of it reads the version code from
     * AppSettings again.
     */
    private static final Function0<Integer> versionProvider = VersionProviderFactory.INSTANCE;
    private static final kotlin.Lazy completionHolder = kotlin.LazyKt.lazy(CompletionServiceFactory.INSTANCE);
    private static final kotlin.Lazy teamHolder = kotlin.LazyKt.lazy(SyncRepositoryFactory.INSTANCE);

    private ServiceLocator() {
    }

    /**
     * Like every getter below, this casts the raw Lazy value unchecked, so a holder wired to a
     * factory of another type fails here with ClassCastException on first use; most factories call
     * this getter.
     */
    public final ApiClient getApiKeyHolder() {
        return (ApiClient) apiKeyHolder.getValue();
    }

    public final AccountKeys getKeyCacheHolder() {
        return (AccountKeys) keyCacheHolder.getValue();
    }

    public final HostSync getHostSyncProvider() {
        return (HostSync) hostSyncProvider.getValue();
    }

    public final TeamMembersRepository getKeyStorage() {
        return (TeamMembersRepository) sessionRepositoryProvider.getValue();
    }

    /**
     * Returns the dispatcher from FixedThreadScopeFactory, not the backgroundExecutor one.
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

    /**
     * Backed by syncServiceHelperHolder, which SessionRepositoryFactory fills.
     */
    public final WasDataSharedRepository getWasDataSharedRepository() {
        return (WasDataSharedRepository) syncServiceHelperHolder.getValue();
    }

    /**
     * Returns the IsFirstSyncDoneRepository built by SyncServiceFactory.
     */
    public final IsFirstSyncDoneRepository getSyncServiceHolder() {
        return (IsFirstSyncDoneRepository) syncServiceHolder.getValue();
    }

    /**
     * Returns the KeyValueRepository from KeyValueRepositoryFactory; NavigationHolderFactory also
     * passes it to NavHeaderViewModel.
     */
    public final KeyValueRepository getIdentityRepository() {
        return (KeyValueRepository) keyValueRepositoryHolder.getValue();
    }

    /**
     * Returns the TeamAvatarCache from SyncStorageFactory, held in commandBinderHolder.
     */
    public final TeamAvatarCache getKeyRepository() {
        return (TeamAvatarCache) commandBinderHolder.getValue();
    }

    /**
     * Returns the CacheCentrifugeTokenRepository from KeyCacheFactory, held in
     * keyValueStorageProvider.
     */
    public final CacheCentrifugeTokenRepository getSessionRepository() {
        return (CacheCentrifugeTokenRepository) keyValueStorageProvider.getValue();
    }

    public final SyncStorage getSyncStorage() {
        return (SyncStorage) syncStorageHolder.getValue();
    }

    public final ExecutorCoroutineDispatcher getIoScope() {
        return (ExecutorCoroutineDispatcher) ioScopeHolder.getValue();
    }

    /**
     * Returns the DatabaseHost from DatabaseHostFactory; the first call does all its adapter
     * lookups and crypto setup on the calling thread.
     */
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
     * Returns the same function object each time; callers invoke it to read the current version
     * code.
     */
    public final Function0<Integer> getVersionProvider() {
        return versionProvider;
    }

    /**
     * Returns the TeamRepository from SnippetStoreFactory, held in keyStorageHolder.
     */
    public final TeamRepository getTeamRepository() {
        return (TeamRepository) keyStorageHolder.getValue();
    }

    /**
     * Returns the DownloadTeamMemberAvatarApiRepository from HostStateFactory, held in fileHolder.
     */
    public final DownloadTeamMemberAvatarApiRepository getSnippetHolder() {
        return (DownloadTeamMemberAvatarApiRepository) fileHolder.getValue();
    }

    /**
     * Returns the HostHolder from HostHolderFactory.
     */
    public final HostHolder getHostStateHolder() {
        return (HostHolder) sessionRepositoryHolder.getValue();
    }

    /**
     * Returns the InAppNotificationsCacheRepository from SessionHolderFactory.
     */
    public final InAppNotificationsCacheRepository getHostHolder() {
        return (InAppNotificationsCacheRepository) sessionFactory.getValue();
    }

    public final SessionState getSessionHolder() {
        return (SessionState) sessionStateProvider.getValue();
    }

    public final Gson getGson() {
        return (Gson) gsonHolder.getValue();
    }

    /**
     * Returns the GroupLocalDataSource from TagStoreFactory.
     */
    public final GroupLocalDataSource getSnippetStore() {
        return (GroupLocalDataSource) hostStateHolder.getValue();
    }

    /**
     * Returns the GroupRemoteDataSource from IdentityHolderFactory.
     */
    public final GroupRemoteDataSource getTagStore() {
        return (GroupRemoteDataSource) snippetStateHolder.getValue();
    }

    public final IdentityHolder getIdentityHolder() {
        return (IdentityHolder) identityRepositoryHolder.getValue();
    }

    public final ExecutorCoroutineDispatcher getBackgroundExecutor() {
        return (ExecutorCoroutineDispatcher) backgroundExecutor.getValue();
    }

    /**
     * Reads navigationHolder, which NavigationHelperFactory fills.
     */
    public final NavigationHelper getNavigationHelper() {
        return (NavigationHelper) navigationHolder.getValue();
    }

    /**
     * Reads navigationHelper, which NavigationHolderFactory fills with a NavHeaderViewModel.
     */
    public final NavHeaderViewModel getNavigationHolder() {
        return (NavHeaderViewModel) navigationHelper.getValue();
    }

    /**
     * Returns the KnownHostsStore from SyncRepositoryFactory, held in teamHolder.
     */
    public final KnownHostsStore getKnownHostsStore() {
        return (KnownHostsStore) teamHolder.getValue();
    }

    public final SyncRepository getSyncRepository() {
        return (SyncRepository) syncRepositoryHolder.getValue();
    }

    /**
     * Returns the SessionRepository from HostRepositoryFactory.
     */
    public final SessionRepository getHostRepository() {
        return (SessionRepository) hostRepositoryHolder.getValue();
    }
}
