/*
 * Assembles the DatabaseHost that ServiceLocator caches in groupRepositoryHolder from three kinds
 * of parts: a FieldCrypter, ten ChangePasswordConverters converters and eleven database adapters
 * taken from App. The crypter is layered as KeyProvider into LegacyCrypto into FieldCrypter, and
 * its strict flag is read from AppSettings once, at build time. Every adapter passes a Kotlin
 * non-null check before the constructor call, so a missing adapter stops the build with a
 * NullPointerException instead of producing a partly wired host.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.DatabaseHost;
import com.server.auditor.ssh.client.crypto.FieldCrypter;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.LegacyCrypto;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;

import kotlin.jvm.functions.Function0;

final class DatabaseHostFactory extends kotlin.jvm.internal.Lambda<DatabaseHost> implements Function0<DatabaseHost> {
    public static final DatabaseHostFactory INSTANCE;

    static {
        DatabaseHostFactory databaseHostFactory = new DatabaseHostFactory();
        INSTANCE = databaseHostFactory;
    }

    DatabaseHostFactory() {
        super(0);
    }

    /**
     * Runs when getGroupRepository is first called, on that caller's thread and without a lock,
     * because groupRepositoryHolder is a NONE-mode lazy; if any step throws, nothing is cached and
     * the next call starts over with new crypto objects.
     */
    @Override
    public final DatabaseHost invoke() {
        // Mask 7: all three constructor parameters take their default values.
        KeyProvider keyProvider = new KeyProvider(null, null, null, 7, null);
        // LegacyCrypto gets the KeyProvider built just above, and FieldCrypter then wraps that
        // LegacyCrypto, so the whole crypter chain shares one provider.
        LegacyCrypto legacyCrypto = new LegacyCrypto(keyProvider);
        // Passed to FieldCrypter as a primitive boolean, so the crypter keeps the setting as it
        // was when this factory ran; the holder caches that instance, and later changes to the
        // setting do not reach it.
        boolean isStrictCrypto = AppSettings.getInstance().isStrictCrypto();
        FieldCrypter fieldCrypter = new FieldCrypter(legacyCrypto, isStrictCrypto);
        // The converters are created fresh on each invoke, but ServiceLocator keeps the first
        // successful result, so in practice one set of converters serves the process.
        ChangePasswordConverters.SshKeyConverter sshKeyConverter = new ChangePasswordConverters.SshKeyConverter();
        ChangePasswordConverters.IdentityConverter identityConverter = new ChangePasswordConverters.IdentityConverter();
        ChangePasswordConverters.HostConverter hostConverter = new ChangePasswordConverters.HostConverter();
        ChangePasswordConverters.RuleConverter ruleConverter = new ChangePasswordConverters.RuleConverter();
        ChangePasswordConverters.GroupConverter groupConverter = new ChangePasswordConverters.GroupConverter();
        ChangePasswordConverters.TagConverter tagConverter = new ChangePasswordConverters.TagConverter();
        ChangePasswordConverters.SnippetConverter snippetConverter = new ChangePasswordConverters.SnippetConverter();
        ChangePasswordConverters.PortKnockingConverter portKnockingConverter = new ChangePasswordConverters.PortKnockingConverter();
        ChangePasswordConverters.KnownHostConverter knownHostConverter = new ChangePasswordConverters.KnownHostConverter();
        ChangePasswordConverters.ProxyConverter proxyConverter = new ChangePasswordConverters.ProxyConverter();
        // Adapters are fetched and checked one at a time in this order, so when several are
        // missing, the exception names the first one in this sequence, starting with the SSH key
        // adapter.
        SshKeyDBAdapter sshKeyDBAdapter = App.getInstance().getSshKeyDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sshKeyDBAdapter, "getInstance().sshKeyDBAdapter");
        IdentityDBAdapter identityDBAdapter = App.getInstance().getIdentityDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(identityDBAdapter, "getInstance().identityDBAdapter");
        HostsDBAdapter hostDBAdapter = App.getInstance().getHostDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hostDBAdapter, "getInstance().hostDBAdapter");
        PFRulesDBAdapter pfRulesDBAdapter = App.getInstance().getPfRulesDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pfRulesDBAdapter, "getInstance().pfRulesDBAdapter");
        GroupDBAdapter groupDBAdapter = App.getInstance().getGroupDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(groupDBAdapter, "getInstance().groupDBAdapter");
        TagDBAdapter tagDBAdapter = App.getInstance().getTagDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagDBAdapter, "getInstance().tagDBAdapter");
        SnippetDBAdapter snippetDBAdapter = App.getInstance().getSnippetDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(snippetDBAdapter, "getInstance().snippetDBAdapter");
        PortKnockingDBAdapter portKnockingDBAdapter = App.getInstance().getPortKnockingDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(portKnockingDBAdapter, "getInstance().portKnockingDBAdapter");
        KnownHostsDBAdapter knownHostsDBAdapter = App.getInstance().getKnownHostsDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(knownHostsDBAdapter, "getInstance().knownHostsDBAdapter");
        ProxyDBAdapter proxyDBAdapter = App.getInstance().getProxyDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(proxyDBAdapter, "getInstance().proxyDBAdapter");
        // The SSH config adapter has no converter among those built above; it is fetched last and
        // passed last.
        SshConfigDBAdapter sshConfigDBAdapter = App.getInstance().getSshConfigDBAdapter();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sshConfigDBAdapter, "getInstance().sshConfigDBAdapter");
        // Arguments go in three groups, each in the order it was built above: the crypter, then
        // the ten converters, then the eleven adapters.
        return new DatabaseHost(fieldCrypter, sshKeyConverter, identityConverter, hostConverter, ruleConverter, groupConverter, tagConverter, snippetConverter, portKnockingConverter, knownHostConverter, proxyConverter, sshKeyDBAdapter, identityDBAdapter, hostDBAdapter, pfRulesDBAdapter, groupDBAdapter, tagDBAdapter, snippetDBAdapter, portKnockingDBAdapter, knownHostsDBAdapter, proxyDBAdapter, sshConfigDBAdapter);
    }
}
