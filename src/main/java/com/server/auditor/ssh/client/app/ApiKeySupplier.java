/*
 * A stateless zero-argument function that returns AppSettings' current ApiKey, so a key changed in
 * AppSettings is seen on the next invoke without rebuilding the ApiClient that holds this
 * supplier.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import kotlin.jvm.functions.Function0;

final class ApiKeySupplier extends kotlin.jvm.internal.Lambda<ApiKey> implements Function0<ApiKey> {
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
        return AppSettings.getInstance().getApiKey();
    }
}
