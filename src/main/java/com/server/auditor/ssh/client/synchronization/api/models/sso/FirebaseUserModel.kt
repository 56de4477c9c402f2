/*
 * Email, password and privacy-policy consent, named for JSON through Gson's SerializedName.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import com.google.gson.annotations.SerializedName

data class FirebaseUserModel(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("agreed_with_privacy_policy") val agreedWithPP: Boolean
)
