/*
 * Suspends while the breach checker checks the password, with the email passed as a one-element
 * list.
 */
package com.server.auditor.ssh.client.presenters.auth

internal suspend fun RegistrationPresenter.performPasswordEntered() {
    breachChecker.checkPassword(
        password,
        listOf(email)
    )
}
