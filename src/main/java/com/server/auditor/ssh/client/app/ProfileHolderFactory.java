/*
 * Builds the TwoFactorByAuthyRegisterRepository cached in profileHolder and returned by
 * getProfileHolder, from the shared ApiClient and the one-thread background dispatcher, so
 * anything it dispatches shares one thread with the other repositories built the same way.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorByAuthyRegisterRepository;

import kotlin.jvm.functions.Function0;

final class ProfileHolderFactory extends kotlin.jvm.internal.Lambda<TwoFactorByAuthyRegisterRepository> implements Function0<TwoFactorByAuthyRegisterRepository> {
    public static final ProfileHolderFactory INSTANCE;

    static {
        ProfileHolderFactory profileHolderFactory = new ProfileHolderFactory();
        INSTANCE = profileHolderFactory;
    }

    ProfileHolderFactory() {
        super(0);
    }

    @Override
    public final TwoFactorByAuthyRegisterRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new TwoFactorByAuthyRegisterRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
