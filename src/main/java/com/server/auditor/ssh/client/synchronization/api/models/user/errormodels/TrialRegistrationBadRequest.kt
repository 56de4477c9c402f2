/*
 * Error body of a refused trial sign-up: message lists for email and password, each null when
 * absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

data class TrialRegistrationBadRequest(
    @SerializedName("email") val email: List<String>?,
    @SerializedName("password") val password: List<String>?
)
