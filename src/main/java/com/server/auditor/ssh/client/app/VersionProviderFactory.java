package com.server.auditor.ssh.client.app;

import w.e0.c.a;

final class VersionProviderFactory extends w.e0.d.m<Integer> implements a<Integer> {
    public static final VersionProviderFactory INSTANCE;

    static {
        VersionProviderFactory versionProviderFactory = new VersionProviderFactory();
        INSTANCE = versionProviderFactory;
    }

    VersionProviderFactory() {
        super(0);
    }

    @Override
    public final Integer invoke() {
        // Runs on every invoke of the function returned by getVersionProvider; nothing is cached.
        return AppSettings.getInstance().getVersionCode();
    }
}
