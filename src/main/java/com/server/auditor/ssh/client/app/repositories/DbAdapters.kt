package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import kotlinx.coroutines.CoroutineDispatcher

/** The local tables whose rows the new encryption covers, read on the given dispatcher. */
class DbAdapters(
    val dispatcher: CoroutineDispatcher,
    val groups: GroupDBAdapter,
    val hosts: HostsDBAdapter,
    val sshConfigs: SshConfigDBAdapter,
    val telnetConfigs: TelnetConfigDBAdapter,
    val identities: IdentityDBAdapter,
    val sshKeys: SshKeyDBAdapter,
    val proxies: ProxyDBAdapter,
    val snippets: SnippetDBAdapter,
    val portKnocking: PortKnockingDBAdapter,
    val pfRules: PFRulesDBAdapter,
    val tags: TagDBAdapter,
    val knownHosts: KnownHostsDBAdapter
)
