/*
 * Stand-in for the gRPC SRP sign-in client (its service is not rebuilt). It keeps the endpoint it
 * is connected to (the setting signin.grpc.endpoint, this machine) and answers every sign-in with
 * onNoCredentials: the server holds no SRP credentials for the account, so the app signs in
 * through the REST login instead. Only the members the app calls.
 */
package com.server.auditor.ssh.client.app.grpc.signin

class AuthRequestMapper {
    private var endpoint: String? = null
    private var callback: SignInCallback? = null

    fun connect(endpoint: String, callback: SignInCallback) {
        this.endpoint = endpoint
        this.callback = callback
    }

    fun signIn(
        username: String,
        code: String,
        firebaseToken: String,
        deviceName: String,
        deviceSubName: String,
        deviceToken: String,
        osVersion: String,
        appVersion: String,
        pushToken: String
    ) {
        val receiver = callback ?: return
        if (endpoint.isNullOrEmpty()) receiver.onNetworkFailure() else receiver.onNoCredentials()
    }

    /** Never reached here: this stand-in sends no SRP challenge. */
    fun sendClientProof(clientPublicData: String, clientProof: String) {
    }

    fun shutdown() {
        callback = null
    }

    /** The sign-in service's answers. */
    interface SignInCallback {
        fun onApiError(message: String)
        fun onAuthyTokenError(details: String)
        fun onAuthFailure()
        fun onBulkAccountReceived(
            serverProof: String,
            encryptedApiKey: String,
            salt: String,
            hmacSalt: String,
            sessionSalt: String,
            bulkAccount: BulkAccount
        )
        fun onEmptyResponse()
        fun onError(message: String?)
        fun onErrorCode(code: String, message: String)
        fun onErrorMessage(message: String)
        fun onException(e: Exception)
        fun onGrpcFailure(message: String)
        fun onInvalidCredentials()
        fun onMessage(message: String)
        fun onNetworkFailure()
        fun onNoCredentials()
        fun onRequestFailure(message: String)
        fun onServerFailure()
        fun onSrpChallenge(publicData: String, salt: String, identifier: String)
        fun onUnknownFailure()
        fun onValidationError(message: String)
    }
}
