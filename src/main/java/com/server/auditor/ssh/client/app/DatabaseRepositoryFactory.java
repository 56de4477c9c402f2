/*
 * Builds the DatabaseRepository that ServiceLocator keeps in tagRepositoryHolder from fifteen
 * database adapters taken from App, plus a coroutine dispatcher. Each adapter is read through
 * App.getInstance() and then passed through a Kotlin non-null check, which throws a
 * NullPointerException naming the getter if App returns null. The factory therefore either has
 * every adapter or builds nothing. Unlike DatabaseHostFactory, it wires no crypter or converters,
 * and it adds the telnet-config, tag-host, snippet-host and chain-host adapters, which that
 * factory does not take.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.DatabaseRepository;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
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

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;

final class DatabaseRepositoryFactory extends kotlin.jvm.internal.Lambda<DatabaseRepository> implements Function0<DatabaseRepository> {
    public static final DatabaseRepositoryFactory INSTANCE;

    static {
        DatabaseRepositoryFactory databaseRepositoryFactory = new DatabaseRepositoryFactory();
        INSTANCE = databaseRepositoryFactory;
    }

    DatabaseRepositoryFactory() {
        super(0);
    }

    /**
     * Runs on whichever thread first calls ServiceLocator.getTagRepository, since
     * tagRepositoryHolder is a NONE-mode lazy with no lock; if a check below throws, nothing is
     * cached and the next call runs this again from the start.
     */
    @Override
    public final DatabaseRepository invoke() {
        // The fetch order here is also the order of the checks, so when several adapters are
        // missing, the group adapter is the one reported.
        GroupDBAdapter groupDBAdapter = App.getInstance().getGroupDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(groupDBAdapter, "getInstance().groupDBAdapter");
        SshConfigDBAdapter sshConfigDBAdapter = App.getInstance().getSshConfigDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sshConfigDBAdapter, "getInstance().sshConfigDBAdapter");
        TelnetConfigDBAdapter telnetConfigDBAdapter = App.getInstance().getTelnetConfigDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(telnetConfigDBAdapter, "getInstance().telnetConfigDBAdapter");
        HostsDBAdapter hostDBAdapter = App.getInstance().getHostDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hostDBAdapter, "getInstance().hostDBAdapter");
        IdentityDBAdapter identityDBAdapter = App.getInstance().getIdentityDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(identityDBAdapter, "getInstance().identityDBAdapter");
        PFRulesDBAdapter pfRulesDBAdapter = App.getInstance().getPfRulesDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pfRulesDBAdapter, "getInstance().pfRulesDBAdapter");
        TagDBAdapter tagDBAdapter = App.getInstance().getTagDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagDBAdapter, "getInstance().tagDBAdapter");
        // The tag-host and snippet-host adapters appear only in this factory, not in
        // DatabaseHostFactory.
        TagHostDBAdapter tagHostDBAdapter = App.getInstance().getTagHostDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagHostDBAdapter, "getInstance().tagHostDBAdapter");
        SnippetHostDBAdapter snippetHostDBAdapter = App.getInstance().getSnippetHostDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(snippetHostDBAdapter, "getInstance().snippetHostDBAdapter");
        ProxyDBAdapter proxyDBAdapter = App.getInstance().getProxyDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(proxyDBAdapter, "getInstance().proxyDBAdapter");
        PortKnockingDBAdapter portKnockingDBAdapter = App.getInstance().getPortKnockingDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(portKnockingDBAdapter, "getInstance().portKnockingDBAdapter");
        SnippetDBAdapter snippetDBAdapter = App.getInstance().getSnippetDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(snippetDBAdapter, "getInstance().snippetDBAdapter");
        KnownHostsDBAdapter knownHostsDBAdapter = App.getInstance().getKnownHostsDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(knownHostsDBAdapter, "getInstance().knownHostsDBAdapter");
        ChainHostsDBAdapter chainHostsDBAdapter = App.getInstance().getChainHostsDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(chainHostsDBAdapter, "getInstance().chainHostsDBAdapter");
        // The SSH key adapter comes last here, while DatabaseHostFactory fetches it first; each
        // factory keeps its own order.
        SshKeyDBAdapter sshKeyDBAdapter = App.getInstance().getSshKeyDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sshKeyDBAdapter, "getInstance().sshKeyDBAdapter");
        // Taken from Dispatchers.getIO() rather than from a ServiceLocator dispatcher, so this repository does
        // not share the single background thread.
        CoroutineDispatcher b = Dispatchers.getIO();
        // Argument order follows the fetch order above and ends with the dispatcher; when adding
        // an adapter, place it where DatabaseRepository's constructor expects it, not where the
        // other factory puts it.
        return new DatabaseRepository(groupDBAdapter, sshConfigDBAdapter, telnetConfigDBAdapter, hostDBAdapter, identityDBAdapter, pfRulesDBAdapter, tagDBAdapter, tagHostDBAdapter, snippetHostDBAdapter, proxyDBAdapter, portKnockingDBAdapter, snippetDBAdapter, knownHostsDBAdapter, chainHostsDBAdapter, sshKeyDBAdapter, b);
    }
}
