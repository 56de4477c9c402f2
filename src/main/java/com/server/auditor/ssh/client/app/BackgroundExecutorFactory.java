/*
 * Creates the coroutine dispatcher behind ServiceLocator.getBackgroundExecutor: a one-thread fixed
 * pool wrapped by ExecutorsKt.from, so tasks dispatched to it run one at a time on a single
 * thread.
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlin.jvm.functions.Function0;

final class BackgroundExecutorFactory extends kotlin.jvm.internal.Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final BackgroundExecutorFactory INSTANCE;

    static {
        BackgroundExecutorFactory backgroundExecutorFactory = new BackgroundExecutorFactory();
        INSTANCE = backgroundExecutorFactory;
    }

    BackgroundExecutorFactory() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(1);
        // Throws a NullPointerException naming the call if the pool is null; nothing here closes
        // the dispatcher, so its thread stays alive once created.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newFixedThreadPool, "newFixedThreadPool(1)");
        return ExecutorsKt.from(newFixedThreadPool);
    }
}
