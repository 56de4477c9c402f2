/*
 * Writes the four API key fields as UTF-8 bytes under fixed entry names, deletes all four
 * together, and builds an ApiKey from them again, treating an empty key field as no stored key.
 */
package com.server.auditor.ssh.client.crypto.apikey

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * Keeps the API key in the secure store, under the entries that a failed key registration
 * removes again (KeyUploadInteractor).
 */
object ApiKeyStore {
    /**
     * These are fixed entry names; changing one orphans the data already stored under it.
     */
    private const val USERNAME_KEY = "6170695F757365726E616D65"
    private const val KEY_KEY = "6170695F617574686F72697A6174696F6E"
    private const val SALT_KEY = "6170695F73616C74"
    private const val HMAC_SALT_KEY = "6170695F686D61635F73616C74"

    fun store(keyValueStorage: KeyValueStorage, apiKey: ApiKey) {
        // A null username or salt is written as an empty string, so load returns it as an empty
        // string, not null.
        keyValueStorage.setData(USERNAME_KEY, (apiKey.username ?: "").toByteArray(Charsets.UTF_8))
        keyValueStorage.setData(KEY_KEY, apiKey.key.toByteArray(Charsets.UTF_8))
        keyValueStorage.setData(SALT_KEY, (apiKey.salt ?: "").toByteArray(Charsets.UTF_8))
        keyValueStorage.setData(HMAC_SALT_KEY, (apiKey.hmacSalt ?: "").toByteArray(Charsets.UTF_8))
    }

    fun clear(keyValueStorage: KeyValueStorage) {
        listOf(USERNAME_KEY, KEY_KEY, SALT_KEY, HMAC_SALT_KEY).forEach(keyValueStorage::delete)
    }

    /** The stored key, or null when none is stored. */
    fun load(keyValueStorage: KeyValueStorage): ApiKey? {
        val key = read(keyValueStorage, KEY_KEY)
        // A missing entry and an empty one both read as empty here, so a key saved as an empty
        // string also loads as null.
        if (key.isEmpty()) return null
        return ApiKey(
            read(keyValueStorage, USERNAME_KEY),
            key,
            read(keyValueStorage, SALT_KEY),
            read(keyValueStorage, HMAC_SALT_KEY)
        )
    }

    private fun read(keyValueStorage: KeyValueStorage, name: String): String =
        String(keyValueStorage.getData(name, ByteArray(0)), Charsets.UTF_8)
}
