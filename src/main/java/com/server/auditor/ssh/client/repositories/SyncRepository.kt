package com.server.auditor.ssh.client.repositories

import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

/** Sync calls to the server, made with the account's API client on the given dispatcher. */
class SyncRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    constructor(dispatcher: ExecutorCoroutineDispatcher) : this(ServiceLocator.INSTANCE.apiKeyHolder, dispatcher)

    /** Has the server e-mail the code that enabling the new encryption takes. */
    suspend fun requestNewCryptoCode(): Int = status { requestNewCryptoCode() }

    /** Enables the new encryption with the account's new key set; the private key is sealed with the passphrase. */
    suspend fun enableNewCrypto(code: String, publicKey: String, encryptedPrivateKey: String): Int {
        val body = JsonObject()
        body.addProperty("code", code)
        body.addProperty("public_key", publicKey)
        body.addProperty("encrypted_private_key", encryptedPrivateKey)
        return status { enableNewCrypto(body) }
    }

    /** The HTTP status of the call, or -1 when the server can't be reached. */
    private suspend fun status(call: suspend SyncRestInterface.() -> Response<Void>): Int = try {
        withContext(dispatcher) { apiClient.syncRestInterface().call().code() }
    } catch (e: IOException) {
        -1
    }
}
