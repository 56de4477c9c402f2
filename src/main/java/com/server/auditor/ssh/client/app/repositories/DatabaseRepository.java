/*
 * Holds fifteen database adapters and one coroutine dispatcher. Each is passed to the constructor
 * and kept in a final field. One object therefore carries the whole set of adapters together with
 * the dispatcher their work runs on, and can be handed around as a single dependency instead of
 * sixteen separate ones.
 */
package com.server.auditor.ssh.client.app.repositories;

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

/**
 * The local database adapters together with the dispatcher their work runs on.
 */
public final class DatabaseRepository {

    /**
     * Each adapter field is final and assigned once in the constructor. Under Java's final-field
     * rules, any thread that obtains this object after construction sees all fifteen references
     * set, without extra synchronization.
     */
    private final GroupDBAdapter groupDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final HostsDBAdapter hostsDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final PFRulesDBAdapter pfRulesDBAdapter;
    private final TagDBAdapter tagDBAdapter;
    private final TagHostDBAdapter tagHostDBAdapter;
    private final SnippetHostDBAdapter snippetHostDBAdapter;
    private final ProxyDBAdapter proxyDBAdapter;
    private final PortKnockingDBAdapter portKnockingDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final KnownHostsDBAdapter knownHostsDBAdapter;
    private final ChainHostsDBAdapter chainHostsDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    /**
     * Typed as the general CoroutineDispatcher rather than a specific one, so any dispatcher can
     * be passed in, for example a test dispatcher in place of an IO one.
     */
    private final CoroutineDispatcher ioDispatcher;

    /**
     * Every parameter has a distinct type, so passing two adapters in the wrong order fails to
     * compile rather than silently swapping them. No argument is checked for null; a null is
     * simply stored.
     */
    public DatabaseRepository(GroupDBAdapter groupDBAdapter, SshConfigDBAdapter sshConfigDBAdapter,
                              TelnetConfigDBAdapter telnetConfigDBAdapter, HostsDBAdapter hostsDBAdapter,
                              IdentityDBAdapter identityDBAdapter, PFRulesDBAdapter pfRulesDBAdapter,
                              TagDBAdapter tagDBAdapter, TagHostDBAdapter tagHostDBAdapter,
                              SnippetHostDBAdapter snippetHostDBAdapter, ProxyDBAdapter proxyDBAdapter,
                              PortKnockingDBAdapter portKnockingDBAdapter, SnippetDBAdapter snippetDBAdapter,
                              KnownHostsDBAdapter knownHostsDBAdapter, ChainHostsDBAdapter chainHostsDBAdapter,
                              SshKeyDBAdapter sshKeyDBAdapter, CoroutineDispatcher ioDispatcher) {
        // Assignments follow the parameter order one to one. Adding an adapter takes a field, a
        // constructor parameter and an assignment here; if the assignment is left out, the final
        // field stays unassigned and compilation fails.
        this.groupDBAdapter = groupDBAdapter;
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.hostsDBAdapter = hostsDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.pfRulesDBAdapter = pfRulesDBAdapter;
        this.tagDBAdapter = tagDBAdapter;
        this.tagHostDBAdapter = tagHostDBAdapter;
        this.snippetHostDBAdapter = snippetHostDBAdapter;
        this.proxyDBAdapter = proxyDBAdapter;
        this.portKnockingDBAdapter = portKnockingDBAdapter;
        this.snippetDBAdapter = snippetDBAdapter;
        this.knownHostsDBAdapter = knownHostsDBAdapter;
        this.chainHostsDBAdapter = chainHostsDBAdapter;
        this.sshKeyDBAdapter = sshKeyDBAdapter;
        this.ioDispatcher = ioDispatcher;
    }
}
