package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.crypto.FieldCrypter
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
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters

/**
 * The local database as the password change sees it: the crypter of its encrypted fields, one
 * converter per entity type and the adapters of those entities.
 */
class DatabaseHost(
    private val fieldCrypter: FieldCrypter,
    private val sshKeyConverter: ChangePasswordConverters.SshKeyConverter,
    private val identityConverter: ChangePasswordConverters.IdentityConverter,
    private val hostConverter: ChangePasswordConverters.HostConverter,
    private val ruleConverter: ChangePasswordConverters.RuleConverter,
    private val groupConverter: ChangePasswordConverters.GroupConverter,
    private val tagConverter: ChangePasswordConverters.TagConverter,
    private val snippetConverter: ChangePasswordConverters.SnippetConverter,
    private val portKnockingConverter: ChangePasswordConverters.PortKnockingConverter,
    private val knownHostConverter: ChangePasswordConverters.KnownHostConverter,
    private val proxyConverter: ChangePasswordConverters.ProxyConverter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val groupDBAdapter: GroupDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val portKnockingDBAdapter: PortKnockingDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter
)
