package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.repositories.CompletionRepository;

import w.e0.c.a;

final class CompletionServiceFactory extends w.e0.d.m<CompletionRepository> implements a<CompletionRepository> {
    public static final CompletionServiceFactory INSTANCE;

    static {
        CompletionServiceFactory completionServiceFactory = new CompletionServiceFactory();
        INSTANCE = completionServiceFactory;
    }

    CompletionServiceFactory() {
        super(0);
    }

    @Override
    public final CompletionRepository invoke() {
        // Takes only a local adapter from App, with no API client or dispatcher. App must be
        // initialized before getCompletionService is first called.
        CompletionDBAdapter completionDBAdapter = App.getInstance().getCompletionDBAdapter();
        w.e0.d.l.d(completionDBAdapter, "getInstance().completionDBAdapter");
        return new CompletionRepository(completionDBAdapter);
    }
}
