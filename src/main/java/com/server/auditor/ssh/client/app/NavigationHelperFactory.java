/*
 * Builds the NavigationHelper returned by getNavigationHelper from AppSettings' insensitive
 * key-value store and the shared Gson.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.navigation.NavigationHelper;

import kotlin.jvm.functions.Function0;

final class NavigationHelperFactory extends kotlin.jvm.internal.Lambda<NavigationHelper> implements Function0<NavigationHelper> {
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
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // The store is checked before getGson runs, so a missing store fails without creating
        // Gson; ServiceLocator keeps the result in its navigationHolder field, not in
        // navigationHelper.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new NavigationHelper(insensitiveKeyValueRepository, ServiceLocator.INSTANCE.getGson());
    }
}
