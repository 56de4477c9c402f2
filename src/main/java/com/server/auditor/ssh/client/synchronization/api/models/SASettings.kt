package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

/** The account's settings as the server keeps them: keys and passwords sync with the account. */
data class SASettings(
    @SerializedName("synchronize_keys") val synchronizeKeys: Boolean = true,
)
