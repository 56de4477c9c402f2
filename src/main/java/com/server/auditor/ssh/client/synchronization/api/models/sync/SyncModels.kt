/*
 * Gson request bodies for device activation, a subscription update and survey feedback, each
 * property sent under its snake_case key; only the survey text may be null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sync

import com.google.gson.annotations.SerializedName

data class DeviceActivation(
    @SerializedName("is_new_account") val isNewAccount: Boolean
)

data class SubscriptionUpdate(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("token") val token: String,
    @SerializedName("sku") val sku: String
)

data class SurveyFeedback(
    @SerializedName("text") val text: String?,
    @SerializedName("answer") val answer: String
)
