/*
 * Builds the TerminalRepository returned by getTerminalRepository from the shared ApiClient, the
 * background dispatcher and Gson; NavigationHolderFactory also passes this instance to
 * NavHeaderViewModel, so a first getNavigationHolder call creates it too.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.TerminalRepository;

import kotlin.jvm.functions.Function0;

final class TerminalRepositoryFactory extends kotlin.jvm.internal.Lambda<TerminalRepository> implements Function0<TerminalRepository> {
    public static final TerminalRepositoryFactory INSTANCE;

    static {
        TerminalRepositoryFactory terminalRepositoryFactory = new TerminalRepositoryFactory();
        INSTANCE = terminalRepositoryFactory;
    }

    TerminalRepositoryFactory() {
        super(0);
    }

    @Override
    public final TerminalRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new TerminalRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
