package com.server.auditor.ssh.client.app;

import w.e0.c.a;

final class ApiKeyHolderFactory extends w.e0.d.m<ApiClient> implements a<ApiClient> {
    public static final ApiKeyHolderFactory INSTANCE;

    static {
        ApiKeyHolderFactory apiKeyHolderFactory = new ApiKeyHolderFactory();
        INSTANCE = apiKeyHolderFactory;
    }

    ApiKeyHolderFactory() {
        super(0);
    }

    @Override
    public final ApiClient invoke() {
        // Receives a supplier rather than a key, so a key stored after the client was created is
        // still picked up.
        return new ApiClient(ApiKeySupplier.INSTANCE);
    }
}
