package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.KeyValueRepository;

import w.e0.c.a;

final class KeyValueRepositoryFactory extends w.e0.d.m<KeyValueRepository> implements a<KeyValueRepository> {
    public static final KeyValueRepositoryFactory INSTANCE;

    static {
        KeyValueRepositoryFactory keyValueRepositoryFactory = new KeyValueRepositoryFactory();
        INSTANCE = keyValueRepositoryFactory;
    }

    KeyValueRepositoryFactory() {
        super(0);
    }

    @Override
    public final KeyValueRepository invoke() {
        // The store is fetched when this factory runs, so AppSettings must be set up before this
        // repository is first requested.
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        w.e0.d.l.d(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new KeyValueRepository(insensitiveKeyValueRepository);
    }
}
