/*
 * Body that sends a public key as the string under public_key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class StorePublicKeyRequestBody(@SerializedName("public_key") val publicKey: String)
