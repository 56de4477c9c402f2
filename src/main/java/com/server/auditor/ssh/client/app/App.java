/*
 * App keeps a single process-wide object that builds, when the class loads, one database helper,
 * the table adapters on top of it, the API adapters that each wrap one of those table adapters,
 * two repositories that pair the two kinds, and the sync service helper. Callers reach these
 * through getters rather than constructing their own, so every caller shares the same adapter
 * objects and, through the one helper, the same database. Nothing is created lazily except the
 * sync table manager, which is made fresh on each request, and the settings repository, which is
 * looked up elsewhere on each call.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.logout.LogoutHelper;
import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.repositories.GroupDBRepository;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.SyncTableManager;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.LastConnectionApiAdapter;

import kotlinx.coroutines.Dispatchers;

public class App {

    /**
     * Built eagerly during class initialization, so the application context must already be
     * available when App is first touched; the context returned at that moment is the one dbHelper
     * and logoutHelper keep for the life of the process.
     */
    private static final App instance = new App();

    /**
     * Every table adapter below receives this same helper, so they all read and write one
     * database.
     */
    private final DBHelper dbHelper = new DBHelper(TermiusApplication.getTermiusAppContext());
    private final HostsDBAdapter hostDBAdapter = new HostsDBAdapter(dbHelper);
    private final GroupDBAdapter groupDBAdapter = new GroupDBAdapter(dbHelper);
    private final TagDBAdapter tagDBAdapter = new TagDBAdapter(dbHelper);
    private final SnippetDBAdapter snippetDBAdapter = new SnippetDBAdapter(dbHelper);
    private final IdentityDBAdapter identityDBAdapter = new IdentityDBAdapter(dbHelper);
    private final SshKeyDBAdapter sshKeyDBAdapter = new SshKeyDBAdapter(dbHelper);
    private final KnownHostsDBAdapter knownHostsDBAdapter = new KnownHostsDBAdapter(dbHelper);
    private final ProxyDBAdapter proxyDBAdapter = new ProxyDBAdapter(dbHelper);
    private final PFRulesDBAdapter pfRulesDBAdapter = new PFRulesDBAdapter(dbHelper);
    private final PortKnockingDBAdapter portKnockingDBAdapter = new PortKnockingDBAdapter(dbHelper);
    private final ChainHostsDBAdapter chainHostsDBAdapter = new ChainHostsDBAdapter(dbHelper);
    private final SshConfigDBAdapter sshConfigDBAdapter = new SshConfigDBAdapter(dbHelper);
    private final TelnetConfigDBAdapter telnetConfigDBAdapter = new TelnetConfigDBAdapter(dbHelper);
    private final com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter =
            new com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter(dbHelper);
    private final com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter =
            new com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter(dbHelper);
    private final TagHostDBAdapter tagHostDBAdapter = new TagHostDBAdapter(dbHelper);
    private final SnippetHostDBAdapter snippetHostDBAdapter = new SnippetHostDBAdapter(dbHelper);
    private final CompletionDBAdapter completionDBAdapter = new CompletionDBAdapter(dbHelper);
    private final LastConnectionDBAdapter lastConnectionDBAdapter = new LastConnectionDBAdapter(dbHelper);
    /**
     * Each API adapter takes the table adapter declared above it; Java runs field initializers in
     * declaration order, so these lines must stay below the fields they use or they would receive
     * null.
     */
    private final HostApiAdapter hostApiAdapter = new HostApiAdapter(hostDBAdapter);
    private final LastConnectionApiAdapter lastConnectionApiAdapter = new LastConnectionApiAdapter(lastConnectionDBAdapter);
    private final CommandHistorySender commandHistorySender = new CommandHistorySender();
    private final GroupApiAdapter groupApiAdapter = new GroupApiAdapter(groupDBAdapter);
    private final SnippetApiAdapter snippetApiAdapter = new SnippetApiAdapter(snippetDBAdapter);
    private final SnippetHostApiAdapter snippetHostApiAdapter =
            new SnippetHostApiAdapter(snippetHostDBAdapter);
    /**
     * Pairs the snippet table adapter with the snippet API adapter, so the repository reuses the
     * shared instances rather than making its own.
     */
    private final com.server.auditor.ssh.client.repositories.SnippetDBRepository snippetDBRepository =
            new com.server.auditor.ssh.client.repositories.SnippetDBRepository(snippetDBAdapter, snippetApiAdapter);
    /**
     * Besides the group adapters, the repository gets the host adapter and the kotlinx coroutines
     * IO dispatcher, which it receives as its dispatcher.
     */
    private final GroupDBRepository groupDBRepository =
            new GroupDBRepository(groupDBAdapter, groupApiAdapter, hostDBAdapter, Dispatchers.getIO());
    /**
     * ApiClient receives a lambda rather than a key, so the key is read from AppSettings on each
     * request; a sign-in or sign-out after App exists takes effect without rebuilding this helper,
     * and a null key sends requests with no Authorization header.
     */
    private final SyncServiceHelper syncServiceHelper =
            new SyncServiceHelper(new ApiClient(() -> AppSettings.getInstance().getApiKey()));

    private final LogoutHelper logoutHelper = new LogoutHelper(TermiusApplication.getTermiusAppContext());

    /** Account operations started and not yet confirmed by the server. */
    private final java.util.Set<Object> pendingOperations = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /**
     * No locking is needed because the instance is created during class initialization, which the
     * JVM runs only once per class loader.
     */
    public static App getInstance() {
        return instance;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        return snippetApiAdapter;
    }

    public SnippetHostApiAdapter getSnippetHostApiAdapter() {
        return snippetHostApiAdapter;
    }

    /**
     * Hands out the live synchronized set itself, so changes made by any caller are seen by all;
     * iterating over it needs a synchronized block on the set, as Collections.synchronizedSet
     * requires.
     */
    public java.util.Set<Object> getPendingOperations() {
        return pendingOperations;
    }

    public HostsDBAdapter getHostDBAdapter() {
        return hostDBAdapter;
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public TagDBAdapter getTagDBAdapter() {
        return tagDBAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return snippetDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return knownHostsDBAdapter;
    }

    public ProxyDBAdapter getProxyDBAdapter() {
        return proxyDBAdapter;
    }

    public PFRulesDBAdapter getPfRulesDBAdapter() {
        return pfRulesDBAdapter;
    }

    public PortKnockingDBAdapter getPortKnockingDBAdapter() {
        return portKnockingDBAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return chainHostsDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return sshConfigDBAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return telnetConfigDBAdapter;
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return tagHostDBAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return snippetHostDBAdapter;
    }

    public CompletionDBAdapter getCompletionDBAdapter() {
        return completionDBAdapter;
    }

    public LastConnectionDBAdapter getLastConnectionDBAdapter() {
        return lastConnectionDBAdapter;
    }

    public HostApiAdapter getHostApiAdapter() {
        return hostApiAdapter;
    }

    public LastConnectionApiAdapter getLastConnectionApiAdapter() {
        return lastConnectionApiAdapter;
    }

    public CommandHistorySender getCommandHistorySender() {
        return commandHistorySender;
    }

    public GroupApiAdapter getGroupApiAdapter() {
        return groupApiAdapter;
    }

    public com.server.auditor.ssh.client.repositories.SnippetDBRepository getSnippetDBRepository() {
        return snippetDBRepository;
    }

    public GroupDBRepository getGroupDBRepository() {
        return groupDBRepository;
    }

    /**
     * Not held by App; each call asks ServiceLocator, so the result is whatever that locator holds
     * at the moment of the call.
     */
    public com.server.auditor.ssh.client.repositories.auth.SettingsRepository getSettingsRepository() {
        return ServiceLocator.INSTANCE.getSettingsRepository();
    }

    /**
     * Returns a new manager on every call, all sharing the one syncServiceHelper, so callers
     * should not expect two calls to give the same manager or shared manager state.
     */
    public SyncTableManager getSyncTableManager() {
        return new SyncTableManager(syncServiceHelper);
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public LogoutHelper getLogoutHelper() {
        return logoutHelper;
    }

    public com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter getSshConfigIdentityDBAdapter() {
        return sshConfigIdentityDBAdapter;
    }

    public com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDBAdapter() {
        return telnetConfigIdentityDBAdapter;
    }

    /** What editors ask for a sync after saving: the sync service. */
    public SyncServiceHelper getSyncHelper() {
        // The same object that getSyncServiceHelper returns, so a sync requested through either
        // getter goes to one helper.
        return syncServiceHelper;
    }
}
