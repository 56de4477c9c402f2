/*
 * Reply to the personal key set fetch: a public key and an encrypted private key, both nullable.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class EncryptedPersonalKeySet(
    @SerializedName("public_key") val publicKey: String?,
    @SerializedName("encrypted_private_key") val encryptedPrivateKey: String?
)
