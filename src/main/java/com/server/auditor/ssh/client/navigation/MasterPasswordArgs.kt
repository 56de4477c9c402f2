package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R

/** The master password screen's argument: the account's e-mail. */
data class MasterPasswordArgs(val email: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MasterPasswordArgs(bundle.getString("email") ?: "")
    }
}

/** The expired master password screen's argument: the account's e-mail. */
data class MasterPasswordExpiredArgs(val email: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MasterPasswordExpiredArgs(bundle.getString("email") ?: "")
    }
}

/** The two-factor code screen, when the server asks for it at the re-login. */
object MasterPasswordDirections {
    fun actionMasterPasswordToLoginRequireTwoFactorCode(email: String, encodedPasswordHex: String): NavDirections =
        ActionWithArgs(R.id.action_masterPassword_to_loginRequireTwoFactorCode,
            bundleOf("email" to email, "encodedPasswordHex" to encodedPasswordHex))
}

object MasterPasswordExpiredDirections {
    fun actionMasterPasswordExpiredToLoginRequireTwoFactorCode(email: String, encodedPasswordHex: String): NavDirections =
        ActionWithArgs(R.id.action_masterPasswordExpired_to_loginRequireTwoFactorCode,
            bundleOf("email" to email, "encodedPasswordHex" to encodedPasswordHex))
}
