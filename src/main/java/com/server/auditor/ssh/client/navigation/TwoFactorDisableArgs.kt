package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.core.os.bundleOf

/** The two-factor flow's arguments when it disables two-factor authentication. */
class TwoFactorDisableArgs private constructor(val action: String) {
    fun toBundle(): Bundle = bundleOf("action" to action)

    class Builder(private val action: String) {
        fun build() = TwoFactorDisableArgs(action)
    }
}
