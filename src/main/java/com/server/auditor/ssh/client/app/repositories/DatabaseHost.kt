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
    val fieldCrypter: FieldCrypter,
    val sshKeyConverter: ChangePasswordConverters.SshKeyConverter,
    val identityConverter: ChangePasswordConverters.IdentityConverter,
    val hostConverter: ChangePasswordConverters.HostConverter,
    val ruleConverter: ChangePasswordConverters.RuleConverter,
    val groupConverter: ChangePasswordConverters.GroupConverter,
    val tagConverter: ChangePasswordConverters.TagConverter,
    val snippetConverter: ChangePasswordConverters.SnippetConverter,
    val portKnockingConverter: ChangePasswordConverters.PortKnockingConverter,
    val knownHostConverter: ChangePasswordConverters.KnownHostConverter,
    val proxyConverter: ChangePasswordConverters.ProxyConverter,
    val sshKeyDBAdapter: SshKeyDBAdapter,
    val identityDBAdapter: IdentityDBAdapter,
    val hostsDBAdapter: HostsDBAdapter,
    val pfRulesDBAdapter: PFRulesDBAdapter,
    val groupDBAdapter: GroupDBAdapter,
    val tagDBAdapter: TagDBAdapter,
    val snippetDBAdapter: SnippetDBAdapter,
    val portKnockingDBAdapter: PortKnockingDBAdapter,
    val knownHostsDBAdapter: KnownHostsDBAdapter,
    val proxyDBAdapter: ProxyDBAdapter,
    val sshConfigDBAdapter: SshConfigDBAdapter
)
