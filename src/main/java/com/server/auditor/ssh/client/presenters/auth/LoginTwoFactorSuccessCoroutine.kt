/*
 * Handles a successful two-factor login: team logins with personal data go to onTeamLoginSuccess,
 * while others show progress, disable the inputs and continue the login.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel

internal fun LoginPresenter.onLoginTwoFactorSuccess(result: Login2faAuthResponseModel) {
    if (result.isLoggedInToTeamWithPersonalData) {
        onTeamLoginSuccess(result.authResponseModel)
    } else {
        viewState.apply {
            showProgressDialog()
            updateInputFieldsEnabling(false)
        }

        continueLogin(result.authResponseModel)
    }
}
