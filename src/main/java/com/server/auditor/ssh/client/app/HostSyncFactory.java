/*
 * Builds the HostSync returned by getHostSyncProvider from the shared ApiClient, the background
 * dispatcher and the shared Gson, each read from ServiceLocator and created on first use.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.HostSync;

import kotlin.jvm.functions.Function0;

final class HostSyncFactory extends kotlin.jvm.internal.Lambda<HostSync> implements Function0<HostSync> {
    public static final HostSyncFactory INSTANCE;

    static {
        HostSyncFactory hostSyncFactory = new HostSyncFactory();
        INSTANCE = hostSyncFactory;
    }

    HostSyncFactory() {
        super(0);
    }

    @Override
    public final HostSync invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new HostSync(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
