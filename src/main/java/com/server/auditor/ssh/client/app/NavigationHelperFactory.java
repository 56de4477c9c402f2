package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.navigation.NavigationHelper;

import w.e0.c.a;

final class NavigationHelperFactory extends w.e0.d.m<NavigationHelper> implements a<NavigationHelper> {
    public static final NavigationHelperFactory INSTANCE;

    static {
        NavigationHelperFactory navigationHelperFactory = new NavigationHelperFactory();
        INSTANCE = navigationHelperFactory;
    }

    NavigationHelperFactory() {
        super(0);
    }

    @Override
    public final NavigationHelper invoke() {
        // Builds the NavigationHelper returned by getNavigationHelper, using the insensitive store
        // and the shared Gson.
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        w.e0.d.l.d(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new NavigationHelper(insensitiveKeyValueRepository, ServiceLocator.INSTANCE.getGson());
    }
}
