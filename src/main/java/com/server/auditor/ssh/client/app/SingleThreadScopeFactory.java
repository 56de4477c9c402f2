/*
 * Creates the dispatcher returned by getIoScope from Executors.newSingleThreadExecutor, wrapped by
 * ExecutorsKt.from. SyncStorage receives this dispatcher, and it is separate from the fixed-pool
 * dispatchers made by BackgroundExecutorFactory and FixedThreadScopeFactory.
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlin.jvm.functions.Function0;

final class SingleThreadScopeFactory extends kotlin.jvm.internal.Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final SingleThreadScopeFactory INSTANCE;

    static {
        SingleThreadScopeFactory singleThreadScopeFactory = new SingleThreadScopeFactory();
        INSTANCE = singleThreadScopeFactory;
    }

    SingleThreadScopeFactory() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        // Nothing closes the returned dispatcher, so its worker thread stays alive once started.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(singleThreadExecutor, "newSingleThreadExecutor()");
        return ExecutorsKt.from(singleThreadExecutor);
    }
}
