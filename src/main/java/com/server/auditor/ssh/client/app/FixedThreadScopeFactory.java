/*
 * Creates the dispatcher returned by ServiceLocator.getBackgroundScope: a one-thread fixed pool
 * wrapped by ExecutorsKt.from. It does the same work as BackgroundExecutorFactory, but each
 * factory runs under its own holder, so the two dispatchers use different threads.
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlin.jvm.functions.Function0;

final class FixedThreadScopeFactory extends kotlin.jvm.internal.Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final FixedThreadScopeFactory INSTANCE;

    static {
        FixedThreadScopeFactory fixedThreadScopeFactory = new FixedThreadScopeFactory();
        INSTANCE = fixedThreadScopeFactory;
    }

    FixedThreadScopeFactory() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(1);
        // Nothing closes this dispatcher, so its thread persists once created.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newFixedThreadPool, "newFixedThreadPool(1)");
        return ExecutorsKt.from(newFixedThreadPool);
    }
}
