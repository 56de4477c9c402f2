package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

class ApiKey(
    @SerializedName("username") var username: String?,
    @SerializedName("key") val key: String,
    @SerializedName("salt") val salt: String?,
    @SerializedName("hmac_salt") val hmacSalt: String?
)
