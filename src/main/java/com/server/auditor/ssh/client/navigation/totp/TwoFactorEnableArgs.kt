package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import androidx.core.os.bundleOf

/** The two-factor flow's arguments when it enables two-factor authentication. */
class TwoFactorEnableArgs private constructor(val action: String) {
    fun toBundle(): Bundle = bundleOf("action" to action)

    class Builder(private val action: String) {
        fun build() = TwoFactorEnableArgs(action)
    }
}
