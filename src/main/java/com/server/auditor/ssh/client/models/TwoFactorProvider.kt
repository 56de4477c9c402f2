package com.server.auditor.ssh.client.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A way to get two-factor codes, as the provider list shows it. */
data class TwoFactorProvider(
    val id: Long,
    @DrawableRes val logo: Int,
    @StringRes val name: Int,
    @StringRes val description: Int
)
