package com.server.auditor.ssh.client.utils

/** Checks before a change is sent to the server. */
object DialogUtils {
    /** Hands on whether the server can be reached now. */
    fun showConfirmDialog(callback: (Boolean) -> Unit) = callback(ConnectivityChecker().isFeatureEnabled())

    /** Hands on whether a login can be sent now: the server must be reachable. */
    fun checkLoginConditions(callback: (Boolean) -> Unit) = showConfirmDialog(callback)
}
