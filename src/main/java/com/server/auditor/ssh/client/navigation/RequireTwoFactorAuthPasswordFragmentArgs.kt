package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.navigation.NavArgs

/** The password screen's arguments: the action (enable or disable) and the chosen provider's id. */
data class RequireTwoFactorAuthPasswordFragmentArgs(val action: String, val id: Long = 0L) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            RequireTwoFactorAuthPasswordFragmentArgs(bundle.getString("action") ?: "", bundle.getLong("id"))
    }
}
