package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import w.e0.c.a;

final class ApiKeySupplier extends w.e0.d.m<ApiKey> implements a<ApiKey> {
    public static final ApiKeySupplier INSTANCE;

    static {
        ApiKeySupplier apiKeySupplier = new ApiKeySupplier();
        INSTANCE = apiKeySupplier;
    }

    ApiKeySupplier() {
        super(0);
    }

    @Override
    public final ApiKey invoke() {
        // Read on each invoke, so it returns whatever key AppSettings holds at that moment.
        return AppSettings.getInstance().getApiKey();
    }
}
