/*
 * Error body whose error_message Gson reads; the value may be null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import com.google.gson.annotations.SerializedName

data class FirebaseBadRequestModel(@SerializedName("error_message") val errorMessage: String?)
