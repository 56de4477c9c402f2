/*
 * Builds the NavDirections for the password screen's outgoing actions. Each function pairs a
 * navigation action id with a bundle of its arguments inside ActionWithArgs. The bundle keys are
 * the names the destination reads its arguments by.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R

/** A navigation action with the arguments it carries. */
data class ActionWithArgs(private val actionId: Int, private val args: Bundle) : NavDirections {
    /**
     * Both getters hand back the values given at construction, so the same bundle object reaches
     * the navigation call.
     */
    override fun getActionId() = actionId
    override fun getArguments() = args
}

/** Where the password screen goes once the security token is had. */
object RequireTwoFactorAuthPasswordFragmentDirections {
    /**
     * The disable and Authy steps receive only the security token. The copy-code step also
     * receives the provider code, issuer and e-mail.
     */
    fun actionEnterPasswordToDisableTwoFactor(token: String): NavDirections =
        ActionWithArgs(R.id.action_enter_password_to_disableTwoFactor, bundleOf("token" to token))

    fun actionEnterPasswordToInstallAuthy(token: String): NavDirections =
        ActionWithArgs(R.id.action_enter_password_to_install_authy, bundleOf("token" to token))

    fun actionEnterPasswordToTwoFactorCopyCode(token: String, providerCode: String, issuer: String, email: String): NavDirections =
        ActionWithArgs(R.id.action_enter_password_to_twoFactorCopyCode, bundleOf("token" to token,
            "providerCode" to providerCode, "issuer" to issuer, "email" to email))
}
