/*
 * Gson bodies for account changes that a security token authorizes. The password hash is sent
 * first and exchanged for a token, which may be null in the reply. A non-null token then goes into
 * a username or password change, each carrying a one-time code that may be null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class SecurityTokenRequest(@SerializedName("password_hash") val passwordHash: String)

data class SecurityTokenResponse(@SerializedName("token") val token: String?)

data class ChangeUsernameRequest(
    @SerializedName("username") val username: String,
    @SerializedName("security_token") val securityToken: String,
    @SerializedName("otp_token") val otpToken: String?
)

/** The error body of the account calls: a title and a message to show. */
data class AccountErrorModel(
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("code") val code: String?
)

data class ChangePasswordRequest(
    @SerializedName("security_token") val securityToken: String,
    @SerializedName("new_password_hash") val newPasswordHash: String,
    @SerializedName("otp_token") val otpToken: String?
)
