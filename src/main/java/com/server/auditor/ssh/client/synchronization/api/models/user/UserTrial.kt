/*
 * Body of the trial sign-up call: e-mail and password, both required.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class UserTrial(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
