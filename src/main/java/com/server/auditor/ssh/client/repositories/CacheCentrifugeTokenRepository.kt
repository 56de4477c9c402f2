/*
 * Stores one token string as bytes under a single fixed key in the injected key-value storage. It
 * offers suspend calls to read, write and clear the token, and a blocking clear for callers
 * outside coroutines. Clearing writes an empty byte array instead of deleting the entry.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import kotlinx.coroutines.runBlocking

class CacheCentrifugeTokenRepository(private val keyValueStorage: KeyValueStorage) {

    companion object {
        private const val CENTRIFUGE_TOKEN_KEY = "63656E747269667567655F617574685F746F6B656E"
        private val EMPTY_BYTES = ByteArray(0)
    }

    fun invalidateTokenCacheBlocking() = runBlocking {
        clearToken()
    }

    suspend fun clearToken() {
        keyValueStorage.setData(
                CENTRIFUGE_TOKEN_KEY,
                EMPTY_BYTES
        )
    }

    suspend fun getToken(): String {
        val tokenBytes = keyValueStorage.getData(
                CENTRIFUGE_TOKEN_KEY,
                EMPTY_BYTES
        )
        // A missing entry returns the empty default, so an absent or cleared token reads back as
        // an empty string.
        return String(tokenBytes)
    }

    suspend fun setToken(token: String) {
        val tokenBytes: ByteArray = token.toByteArray()
        keyValueStorage.setData(
                CENTRIFUGE_TOKEN_KEY,
                tokenBytes
        )
    }

}
