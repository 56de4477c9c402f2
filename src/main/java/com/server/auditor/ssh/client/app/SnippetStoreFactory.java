/*
 * Builds the TeamRepository held in keyStorageHolder and returned by getTeamRepository, from the
 * shared ApiClient, the background dispatcher and Gson, passed in that order.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.auth.TeamRepository;

import kotlin.jvm.functions.Function0;

final class SnippetStoreFactory extends kotlin.jvm.internal.Lambda<TeamRepository> implements Function0<TeamRepository> {
    public static final SnippetStoreFactory INSTANCE;

    static {
        SnippetStoreFactory snippetStoreFactory = new SnippetStoreFactory();
        INSTANCE = snippetStoreFactory;
    }

    SnippetStoreFactory() {
        super(0);
    }

    @Override
    public final TeamRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new TeamRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
