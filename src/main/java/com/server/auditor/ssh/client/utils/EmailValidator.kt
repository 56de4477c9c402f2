package com.server.auditor.ssh.client.utils

import android.util.Patterns

/** Checks that a text has the form of an e-mail address. */
object EmailValidator {
    @JvmStatic
    fun isValid(email: String?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
