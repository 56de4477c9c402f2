/*
 * Builds the GroupLocalDataSource held in hostStateHolder and returned by getSnippetStore, from
 * the shared ApiClient and background dispatcher, the same two arguments IdentityHolderFactory
 * gives GroupRemoteDataSource.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.team.GroupLocalDataSource;

import kotlin.jvm.functions.Function0;

final class TagStoreFactory extends kotlin.jvm.internal.Lambda<GroupLocalDataSource> implements Function0<GroupLocalDataSource> {
    public static final TagStoreFactory INSTANCE;

    static {
        TagStoreFactory tagStoreFactory = new TagStoreFactory();
        INSTANCE = tagStoreFactory;
    }

    TagStoreFactory() {
        super(0);
    }

    @Override
    public final GroupLocalDataSource invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new GroupLocalDataSource(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
