/*
 * Builds the ApiClient cached by ServiceLocator's apiKeyHolder; the client gets the ApiKeySupplier
 * function, which reads the current key from AppSettings each time it is called.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;

final class ApiKeyHolderFactory extends kotlin.jvm.internal.Lambda<ApiClient> implements Function0<ApiClient> {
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
        return new ApiClient(ApiKeySupplier.INSTANCE);
    }
}
