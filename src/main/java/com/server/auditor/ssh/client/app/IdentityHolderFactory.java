/*
 * Builds the GroupRemoteDataSource held in snippetStateHolder and returned by getTagStore, from
 * the shared ApiClient and the one-thread background dispatcher; if either getter throws, the
 * holder stays empty and the next call tries again.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.team.GroupRemoteDataSource;

import kotlin.jvm.functions.Function0;

final class IdentityHolderFactory extends kotlin.jvm.internal.Lambda<GroupRemoteDataSource> implements Function0<GroupRemoteDataSource> {
    public static final IdentityHolderFactory INSTANCE;

    static {
        IdentityHolderFactory identityHolderFactory = new IdentityHolderFactory();
        INSTANCE = identityHolderFactory;
    }

    IdentityHolderFactory() {
        super(0);
    }

    @Override
    public final GroupRemoteDataSource invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new GroupRemoteDataSource(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
