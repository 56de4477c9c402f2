/*
 * Holds an API key with its username and salts, mapped by Gson from the snake_case JSON names
 * shown.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

class ApiKey(
    @SerializedName("username") var username: String?,
    @SerializedName("key") val key: String,
    @SerializedName("salt") val salt: String?,
    @SerializedName("hmac_salt") val hmacSalt: String?
) {
    /**
     * Hands this whole object to ApiKeyStore with the given storage; what gets kept is decided
     * there.
     */
    fun saveApiKey(keyValueStorage: KeyValueStorage) = ApiKeyStore.store(keyValueStorage, this)
}
