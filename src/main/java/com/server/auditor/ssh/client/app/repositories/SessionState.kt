package com.server.auditor.ssh.client.app.repositories

/** Whether a user is signed in and what time it is, read anew on each call. */
class SessionState(
    private val loggedIn: () -> Boolean,
    private val currentTime: () -> Long
) {
    fun isLoggedIn(): Boolean = loggedIn.invoke()
}
