/*
 * Keeps a one-way flag in the insensitive key-value store that records that data was shared, and
 * does every read and write on the IO dispatcher. The flag reads false until markDataWasShared
 * sets it, and nothing here clears it. The RunBlocking variants block the calling thread, for
 * callers outside a coroutine.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class WasDataSharedRepository
constructor(
    private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher
) {

    companion object {
        private const val KEY_WAS_DATA_SHARED = "was_data_shared"
        private const val DEFAULT_VALUE_WAS_DATA_SHARED = false
    }

    suspend fun markDataWasShared() {
        withContext(ioDispatcher) {
            // Writes only while the flag is still false, so repeated calls leave the store
            // untouched.
            if (!wasDataShared()) {
                insensitiveKeyValueRepository.edit().apply {
                    putBoolean(KEY_WAS_DATA_SHARED, true)
                    // This apply() takes no lambda, so it is the editor's own method, not Kotlin's
                    // scope function.
                    apply()
                }
            }
        }
    }

    fun markDataWasSharedRunBlocking() = runBlocking {
        markDataWasShared()
    }

    suspend fun wasDataShared(): Boolean {
        return withContext(ioDispatcher) {
            insensitiveKeyValueRepository.getBoolean(KEY_WAS_DATA_SHARED, DEFAULT_VALUE_WAS_DATA_SHARED)
        }
    }

    fun wasDataSharedRunBlocking() = runBlocking {
        wasDataShared()
    }
}
