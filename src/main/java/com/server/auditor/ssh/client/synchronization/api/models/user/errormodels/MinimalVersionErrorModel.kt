package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

/** A login refused because this app version is older than the server accepts. */
data class MinimalVersionErrorModel(@SerializedName("minimal_version") val minimalVersion: String?) {
    override fun toString(): String = "Update the app to version $minimalVersion or later to log in."
}
