package com.server.auditor.ssh.client.app.preferences

import com.server.auditor.ssh.client.app.AppSettings

/** The signed-in account's name, as the key store holds it. */
class AuthPreferences {
    val username: String?
        get() = AppSettings.getInstance().apiKey?.username
}
