package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import androidx.navigation.NavArgs

/** The code screen's argument: the security token bought with the password. */
data class EnableTwoFactorAuthArgs(val token: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = EnableTwoFactorAuthArgs(bundle.getString("token") ?: "")
    }
}
