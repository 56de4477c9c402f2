package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import w.e0.c.a;

final class BackgroundExecutorFactory extends w.e0.d.m<ExecutorCoroutineDispatcher> implements a<ExecutorCoroutineDispatcher> {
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
        // One thread serves every repository that takes getBackgroundExecutor, so their work is
        // serialized. A blocking task there holds up all of them.
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(1);
        w.e0.d.l.d(newFixedThreadPool, "newFixedThreadPool(1)");
        return ExecutorsKt.from(newFixedThreadPool);
    }
}
