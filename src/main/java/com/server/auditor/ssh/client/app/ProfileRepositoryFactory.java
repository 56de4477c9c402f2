/*
 * Builds the TwoFactorAuthRepository returned by getProfileRepository from the shared ApiClient
 * and background dispatcher; its holder is a NONE-mode lazy, so if two threads make the first call
 * at once, the factory may run twice.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository;

import kotlin.jvm.functions.Function0;

final class ProfileRepositoryFactory extends kotlin.jvm.internal.Lambda<TwoFactorAuthRepository> implements Function0<TwoFactorAuthRepository> {
    public static final ProfileRepositoryFactory INSTANCE;

    static {
        ProfileRepositoryFactory profileRepositoryFactory = new ProfileRepositoryFactory();
        INSTANCE = profileRepositoryFactory;
    }

    ProfileRepositoryFactory() {
        super(0);
    }

    @Override
    public final TwoFactorAuthRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new TwoFactorAuthRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
