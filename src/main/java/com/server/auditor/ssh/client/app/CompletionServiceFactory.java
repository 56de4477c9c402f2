/*
 * Builds the CompletionRepository held in ServiceLocator's completionHolder, wrapping the
 * completion database adapter that App exposes.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.repositories.CompletionRepository;

import kotlin.jvm.functions.Function0;

final class CompletionServiceFactory extends kotlin.jvm.internal.Lambda<CompletionRepository> implements Function0<CompletionRepository> {
    public static final CompletionServiceFactory INSTANCE;

    static {
        CompletionServiceFactory completionServiceFactory = new CompletionServiceFactory();
        INSTANCE = completionServiceFactory;
    }

    CompletionServiceFactory() {
        super(0);
    }

    @Override
    public final CompletionRepository invoke() {
        CompletionDBAdapter completionDBAdapter = App.getInstance().getCompletionDBAdapter();
        // Fails with a NullPointerException if App has no adapter yet; completionHolder is a
        // synchronized lazy, so the failure reaches the caller and the next call runs this again.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(completionDBAdapter, "getInstance().completionDBAdapter");
        return new CompletionRepository(completionDBAdapter);
    }
}
