package com.server.auditor.ssh.client.repositories.localdata

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Counts what this device holds before a login: the rows of the given local tables together. */
class LocalDataCounterRepository(
    private val dispatcher: CoroutineDispatcher,
    private vararg val adapters: DbAdapterAbstract
) {
    suspend fun getLocalDataCount(): Int = withContext(dispatcher) {
        adapters.sumOf { it.getRowCount() }
    }
}
