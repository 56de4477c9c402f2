package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.auth.TeamRepository;

import w.e0.c.a;

final class SnippetStoreFactory extends w.e0.d.m<TeamRepository> implements a<TeamRepository> {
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
        // Builds the TeamRepository returned by getTeamRepository, using the shared API client,
        // background thread and Gson.
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new TeamRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
