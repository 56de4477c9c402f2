/*
 * Builds the NavHeaderViewModel returned by getNavigationHolder, which is kept in the
 * navigationHelper field. It uses five ServiceLocator getters, a new AnalyticsRepository around
 * the instance AnalyticsTracker.getInstance returns, and AppSettings itself. The first call can
 * therefore also create the notifications cache, HostHolder, SessionState, KeyValueRepository and
 * TerminalRepository, along with their ApiClient, Gson and dispatcher.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.navigation.NavHeaderViewModel;
import com.server.auditor.ssh.client.repositories.AnalyticsRepository;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.functions.Function0;

final class NavigationHolderFactory extends kotlin.jvm.internal.Lambda<NavHeaderViewModel> implements Function0<NavHeaderViewModel> {
    public static final NavigationHolderFactory INSTANCE;

    static {
        NavigationHolderFactory navigationHolderFactory = new NavigationHolderFactory();
        INSTANCE = navigationHolderFactory;
    }

    NavigationHolderFactory() {
        super(0);
    }

    @Override
    public final NavHeaderViewModel invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new NavHeaderViewModel(instance.getHostHolder(), instance.getHostStateHolder(), instance.getSessionHolder(), instance.getIdentityRepository(), new AnalyticsRepository(AnalyticsTracker.getInstance()), instance.getTerminalRepository(), AppSettings.getInstance());
    }
}
