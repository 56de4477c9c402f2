/*
 * Loads every stored completion item from the database adapter.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class CompletionRepository {

    private final CompletionDBAdapter completionDBAdapter;

    public CompletionRepository(CompletionDBAdapter completionDBAdapter) {
        this.completionDBAdapter = completionDBAdapter;
    }

    /**
     * Returns the adapter's list directly on the calling thread without suspending, passing null
     * to getItemList.
     */
    public final Object getCompletionItems(Continuation<? super List<? extends CompletionDBModel>> continuation) {
        return this.completionDBAdapter.getItemList(null);
    }
}
