/*
 * Builds the SettingsRepository returned by getSettingsRepository from the shared ApiClient and
 * the one-thread background dispatcher, both fetched through ServiceLocator and created there on
 * first use; settingsRepositoryHolder is a NONE-mode lazy.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.auth.SettingsRepository;

import kotlin.jvm.functions.Function0;

final class SettingsRepositoryFactory extends kotlin.jvm.internal.Lambda<SettingsRepository> implements Function0<SettingsRepository> {
    public static final SettingsRepositoryFactory INSTANCE;

    static {
        SettingsRepositoryFactory settingsRepositoryFactory = new SettingsRepositoryFactory();
        INSTANCE = settingsRepositoryFactory;
    }

    SettingsRepositoryFactory() {
        super(0);
    }

    @Override
    public final SettingsRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new SettingsRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
