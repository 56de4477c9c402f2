/*
 * Builds the HostHolder returned by getHostStateHolder from the shared ApiClient and the
 * one-thread background dispatcher; reading those through ServiceLocator creates them first if no
 * one has yet.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.HostHolder;

import kotlin.jvm.functions.Function0;

final class HostHolderFactory extends kotlin.jvm.internal.Lambda<HostHolder> implements Function0<HostHolder> {
    public static final HostHolderFactory INSTANCE;

    static {
        HostHolderFactory hostHolderFactory = new HostHolderFactory();
        INSTANCE = hostHolderFactory;
    }

    HostHolderFactory() {
        super(0);
    }

    @Override
    public final HostHolder invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new HostHolder(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
