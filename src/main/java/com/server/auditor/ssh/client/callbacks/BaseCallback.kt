package com.server.auditor.ssh.client.callbacks

/** Outcomes that the two-factor enable and disable calls share. */
interface BaseCallback {
    fun showError(message: String)
    fun onRetryAfter(seconds: Int)
    fun onUnknownError()
    fun onTimeout()
    fun onForbidden()
}
