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

import kotlinx.coroutines.c0;
import kotlinx.coroutines.x0;

import w.e0.c.a;

final class DatabaseRepositoryFactory extends w.e0.d.m<DatabaseRepository> implements a<DatabaseRepository> {
    public static final DatabaseRepositoryFactory INSTANCE;

    static {
        DatabaseRepositoryFactory databaseRepositoryFactory = new DatabaseRepositoryFactory();
        INSTANCE = databaseRepositoryFactory;
    }

    DatabaseRepositoryFactory() {
        super(0);
    }

    @Override
    public final DatabaseRepository invoke() {
        // Fifteen adapters from App, in constructor order. App must be initialized before
        // getTagRepository is first called.
        GroupDBAdapter groupDBAdapter = App.getInstance().getGroupDBAdapter();
        w.e0.d.l.d(groupDBAdapter, "getInstance().groupDBAdapter");
        SshConfigDBAdapter sshConfigDBAdapter = App.getInstance().getSshConfigDBAdapter();
        w.e0.d.l.d(sshConfigDBAdapter, "getInstance().sshConfigDBAdapter");
        // The telnet config, tag-host, snippet-host and chain-hosts adapters are used here but not
        // by DatabaseHostFactory.
        TelnetConfigDBAdapter telnetConfigDBAdapter = App.getInstance().getTelnetConfigDBAdapter();
        w.e0.d.l.d(telnetConfigDBAdapter, "getInstance().telnetConfigDBAdapter");
        HostsDBAdapter hostDBAdapter = App.getInstance().getHostDBAdapter();
        w.e0.d.l.d(hostDBAdapter, "getInstance().hostDBAdapter");
        IdentityDBAdapter identityDBAdapter = App.getInstance().getIdentityDBAdapter();
        w.e0.d.l.d(identityDBAdapter, "getInstance().identityDBAdapter");
        PFRulesDBAdapter pfRulesDBAdapter = App.getInstance().getPfRulesDBAdapter();
        w.e0.d.l.d(pfRulesDBAdapter, "getInstance().pfRulesDBAdapter");
        TagDBAdapter tagDBAdapter = App.getInstance().getTagDBAdapter();
        w.e0.d.l.d(tagDBAdapter, "getInstance().tagDBAdapter");
        TagHostDBAdapter tagHostDBAdapter = App.getInstance().getTagHostDBAdapter();
        w.e0.d.l.d(tagHostDBAdapter, "getInstance().tagHostDBAdapter");
        SnippetHostDBAdapter snippetHostDBAdapter = App.getInstance().getSnippetHostDBAdapter();
        w.e0.d.l.d(snippetHostDBAdapter, "getInstance().snippetHostDBAdapter");
        ProxyDBAdapter proxyDBAdapter = App.getInstance().getProxyDBAdapter();
        w.e0.d.l.d(proxyDBAdapter, "getInstance().proxyDBAdapter");
        PortKnockingDBAdapter portKnockingDBAdapter = App.getInstance().getPortKnockingDBAdapter();
        w.e0.d.l.d(portKnockingDBAdapter, "getInstance().portKnockingDBAdapter");
        SnippetDBAdapter snippetDBAdapter = App.getInstance().getSnippetDBAdapter();
        w.e0.d.l.d(snippetDBAdapter, "getInstance().snippetDBAdapter");
        KnownHostsDBAdapter knownHostsDBAdapter = App.getInstance().getKnownHostsDBAdapter();
        w.e0.d.l.d(knownHostsDBAdapter, "getInstance().knownHostsDBAdapter");
        ChainHostsDBAdapter chainHostsDBAdapter = App.getInstance().getChainHostsDBAdapter();
        w.e0.d.l.d(chainHostsDBAdapter, "getInstance().chainHostsDBAdapter");
        SshKeyDBAdapter sshKeyDBAdapter = App.getInstance().getSshKeyDBAdapter();
        w.e0.d.l.d(sshKeyDBAdapter, "getInstance().sshKeyDBAdapter");
        // Taken from x0.b() rather than from a ServiceLocator dispatcher, so this repository does
        // not share the single background thread.
        c0 b = x0.b();
        // Unlike DatabaseHost, no FieldCrypter or converters are passed in. The result is returned
        // through getTagRepository.
        return new DatabaseRepository(groupDBAdapter, sshConfigDBAdapter, telnetConfigDBAdapter, hostDBAdapter, identityDBAdapter, pfRulesDBAdapter, tagDBAdapter, tagHostDBAdapter, snippetHostDBAdapter, proxyDBAdapter, portKnockingDBAdapter, snippetDBAdapter, knownHostsDBAdapter, chainHostsDBAdapter, sshKeyDBAdapter, b);
    }
}
