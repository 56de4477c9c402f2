/*
 * Builds the IdentityHolder cached in identityRepositoryHolder and returned by getIdentityHolder,
 * from the shared ApiClient, the background dispatcher and the shared Gson; its holder is a
 * NONE-mode lazy, so it is built on the calling thread without locking.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.IdentityHolder;

import kotlin.jvm.functions.Function0;

final class KnownHostsStoreFactory extends kotlin.jvm.internal.Lambda<IdentityHolder> implements Function0<IdentityHolder> {
    public static final KnownHostsStoreFactory INSTANCE;

    static {
        KnownHostsStoreFactory knownHostsStoreFactory = new KnownHostsStoreFactory();
        INSTANCE = knownHostsStoreFactory;
    }

    KnownHostsStoreFactory() {
        super(0);
    }

    @Override
    public final IdentityHolder invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new IdentityHolder(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
