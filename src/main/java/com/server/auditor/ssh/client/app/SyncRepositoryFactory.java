/*
 * Builds the KnownHostsStore held in teamHolder and returned by getKnownHostsStore from four
 * parts: AppSettings' insensitive key-value store, a new SystemTimeSource, an AnalyticsComments
 * around the AnalyticsTracker instance, and a new AppVersionProvider. None of these parts come
 * from ServiceLocator, so building it creates no other shared service.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.onboarding2.storage.KnownHostsStore;
import com.server.auditor.ssh.client.repositories.AnalyticsComments;
import com.server.auditor.ssh.client.repositories.AppVersionProvider;
import com.server.auditor.ssh.client.repositories.SystemTimeSource;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.functions.Function0;

final class SyncRepositoryFactory extends kotlin.jvm.internal.Lambda<KnownHostsStore> implements Function0<KnownHostsStore> {
    public static final SyncRepositoryFactory INSTANCE;

    static {
        SyncRepositoryFactory syncRepositoryFactory = new SyncRepositoryFactory();
        INSTANCE = syncRepositoryFactory;
    }

    SyncRepositoryFactory() {
        super(0);
    }

    @Override
    public final KnownHostsStore invoke() {
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        SystemTimeSource systemTimeSource = new SystemTimeSource();
        AnalyticsTracker instance = AnalyticsTracker.getInstance();
        // A null tracker fails the build with a NullPointerException before anything is
        // constructed, and teamHolder, a synchronized lazy, runs this again on the next call.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
        return new KnownHostsStore(insensitiveKeyValueRepository, systemTimeSource, new AnalyticsComments(instance), new AppVersionProvider());
    }
}
