/*
 * A stored last-sync timestamp string shows whether a first sync has finished. A blocking wrapper
 * serves callers outside coroutines.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class IsFirstSyncDoneRepository(
    private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun isFirstSyncDone(): Boolean {
        // The key is read on ioDispatcher, and a null or empty value both mean not done.
        val isLastSyncTimeEmpty = withContext(ioDispatcher) {
            val lastSyncTime = insensitiveKeyValueRepository
                .getString("Last Synced Time for bulk", "")
            lastSyncTime.isNullOrEmpty() // We expect lastSyncTime variable to be set after the first successful sync
        }
        return !isLastSyncTimeEmpty
    }

    /**
     * This blocks the calling thread until the read on ioDispatcher completes.
     */
    fun isFirstSyncDoneRunBlocking(): Boolean = runBlocking {
        isFirstSyncDone()
    }
}
