package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import w.e0.c.a;

final class FixedThreadScopeFactory extends w.e0.d.m<ExecutorCoroutineDispatcher> implements a<ExecutorCoroutineDispatcher> {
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
        // Pool size 1, so tasks run one at a time in submission order. ServiceLocator never shuts
        // this pool down, so its thread stays for the life of the process.
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(1);
        w.e0.d.l.d(newFixedThreadPool, "newFixedThreadPool(1)");
        return ExecutorsKt.from(newFixedThreadPool);
    }
}
