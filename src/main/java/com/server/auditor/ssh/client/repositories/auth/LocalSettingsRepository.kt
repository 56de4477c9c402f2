package com.server.auditor.ssh.client.repositories.auth

import com.server.auditor.ssh.client.app.AppSettings

/** Account facts the settings screens read from the local settings. */
class LocalSettingsRepository(private val settings: AppSettings) {
    /** Sync runs for a signed-in account. */
    val isSyncEnabled: Boolean
        get() = settings.isLoggedIn

    fun isSsoAccount(): Boolean = settings.isSSO

    /** An SSO account encrypts with a passphrase of its own, kept apart from its sign-in. */
    fun hasLocalPassword(): Boolean = settings.isSSO

    /** The account encrypts with a passphrase that is checked against known breaches. */
    val isHibpEnabled: Boolean
        get() = hasLocalPassword()
}
