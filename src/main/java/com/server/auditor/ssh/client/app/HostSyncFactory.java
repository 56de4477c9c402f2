package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.HostSync;

import w.e0.c.a;

final class HostSyncFactory extends w.e0.d.m<HostSync> implements a<HostSync> {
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
        // Same three dependencies as AccountKeys and TerminalRepository: the API client, the
        // shared background thread and the shared Gson.
        return new HostSync(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
