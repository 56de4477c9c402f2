/*
 * A zero-argument function returning AppSettings' version code as an Integer; ServiceLocator
 * stores the function itself rather than a lazy result, so every invoke reads the setting again.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;

final class VersionProviderFactory extends kotlin.jvm.internal.Lambda<Integer> implements Function0<Integer> {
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
        return AppSettings.getInstance().getVersionCode();
    }
}
