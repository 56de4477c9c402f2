/*
 * Gson bodies and replies for setting up two-factor login. A phone number and a security token
 * register with Authy; a one-time code and a security token enable or disable two-factor login;
 * the TOTP reply gives the issuer, account and QR code for an authenticator app. Every reply
 * property is nullable, so callers check each one before use.
 */
package com.server.auditor.ssh.client.synchronization.api.models.twofactor

import com.google.gson.annotations.SerializedName

data class AuthyRegisterRequest(
    @SerializedName("phone") val phone: String,
    @SerializedName("security_token") val securityToken: String
)

data class AuthyRegisterResponse(@SerializedName("authy_id") val authyId: String?)

data class TwoFactorAuthRequest(
    @SerializedName("otp_token") val otpToken: String,
    @SerializedName("security_token") val securityToken: String
)

/** The error body of the two-factor calls: a message and a machine-readable code. */
data class TwoFactorErrorModel(
    @SerializedName("detail") val detail: String?,
    @SerializedName("code") val code: String?
)

data class TotpRegisterResponse(
    @SerializedName("issuer") val issuer: String?,
    @SerializedName("account") val account: String?,
    @SerializedName("qr_code") val qrCode: String?
)
