package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The REST login request: the e-mail, the password's SHA-256 hex and, when asked for, a code. */
data class UserAuthModel(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("otp_token") val otpToken: String?,
    @SerializedName("firebase_token") val firebaseToken: String?
)
