/*
 * Stores an entered passphrase as bytes on the presenter, then passes those bytes and the email to
 * its hibpChecker.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import android.text.Editable

internal suspend fun passphraseEnteredCoroutine(
    password: Editable?,
    presenter: SingleSignOnSignUpPresenter
) {
    // Null input does nothing, so the stored password stays as it was and no check runs.
    if (password != null) {
        presenter.clearPassword()
        presenter.setPasswordBytes(presenter.toPasswordBytes(password))
        presenter.hibpChecker.checkPassword(
            presenter.getPassword(),
            listOf(presenter.email)
        )
    }
}
