/*
 * Hashes the typed password to SHA-256 hex, wipes the bytes and trades the hash for a security
 * token through AccountKeys. With a token, openNextScreen shows the disable or Authy screen
 * directly or starts TOTP registration, whose result comes back through the Callback methods. The
 * checking progress stays up from onConfirm until a screen is chosen or an error is shown. SSO
 * accounts get passphrase wording for empty and wrong input.
 */
package com.server.auditor.ssh.client.presenters

import android.net.Uri
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.TwoFactorByTOTPRegistrationInteractor
import com.server.auditor.ssh.client.auth.TwoFactorView
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.repositories.auth.AccountKeys
import com.server.auditor.ssh.client.repositories.twofactor.TwoFactorByTOTPRegisterRepository
import com.server.auditor.ssh.client.utils.formatAsMmSs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The account's password first: it buys the security token that enabling or disabling two-factor
 * needs. Then, by [action] and the provider [id], the next screen: TOTP registration and its code,
 * Authy installation, or disabling.
 */
class RequireTwoFactorAuthPasswordPresenter(private val action: String, private val id: Long) :
    MvpPresenter<TwoFactorView>(), TwoFactorByTOTPRegistrationInteractor.Callback {

    private val settings = AppSettings.getInstance()
    private val apiClient = ApiClient { settings.apiKey }
    private val accountKeys = AccountKeys(apiClient, Dispatchers.IO, Gson())
    private val totpRegistration = TwoFactorByTOTPRegistrationInteractor(
        TwoFactorByTOTPRegisterRepository(apiClient, Dispatchers.IO), this)
    private var token = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        if (settings.isSSO) viewState.applySSOForView()
    }

    fun onBackClick() {
        viewState.navigateUp()
    }

    fun onEmptyPassword() {
        if (settings.isSSO) viewState.showEmptyPassphraseError() else viewState.showEmptyPasswordError()
    }

    fun onConfirm(password: ByteArray) {
        // An empty array returns silently; the empty-input message comes from onEmptyPassword
        // instead.
        if (password.isEmpty()) return
        val hash = CryptoUtils.sha256HexOfBytes(password)
        // Zeroes the caller's array once it is hashed, so the caller must not read it afterwards.
        password.fill(0)
        viewState.showCheckingProgress()
        presenterScope.launch {
            val result = accountKeys.fetchSecurityToken(hash)
            if (result is AccountKeys.SecurityTokenResult.Token) {
                token = result.token
                // Progress is left up here; openNextScreen or a registration callback hides it.
                openNextScreen()
                return@launch
            }
            viewState.hideCheckingProgress()
            // The token case was handled above, so only failures reach this when; any result
            // besides the three named shows the unexpected error.
            when (result) {
                is AccountKeys.SecurityTokenResult.Error ->
                    if (settings.isSSO) viewState.showIncorrectPassphraseError() else viewState.showIncorrectPasswordError()
                is AccountKeys.SecurityTokenResult.Throttled -> viewState.showCheckingError(
                    TermiusApplication.getTermiusAppContext().getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss, result.seconds.formatAsMmSs()))
                AccountKeys.SecurityTokenResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    private suspend fun openNextScreen() {
        // Disable is tested first, so a disable request for Authy still opens the disable screen;
        // any other action with a provider other than PROVIDER_AUTHY, TOTP included, registers
        // TOTP.
        when {
            action == ACTION_DISABLE -> viewState.showDisableTwoFactorScreen(token)
            id == PROVIDER_AUTHY -> viewState.showInstallAuthyScreen(token)
            else -> {
                // Returns before hiding progress: onRegistered, showError, showQrCode or
                // onFinished hides it when registration reports back.
                totpRegistration.register2faByTOTP("")
                return
            }
        }
        viewState.hideCheckingProgress()
    }

    /** The server issues the secret: it is the otpauth address's secret parameter. */
    override fun onRegistered(secret: String, issuer: String, account: String, qrCode: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            // When secret comes back empty it is read from the secret query parameter of qrCode,
            // and an absent parameter yields an empty string.
            val issued = secret.ifEmpty { Uri.parse(qrCode).getQueryParameter("secret") ?: "" }
            viewState.showCopyTwoFactorCodeScreen(token, issued, issuer, account)
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showCheckingError(message)
        }
    }

    override fun showQrCode() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showUnexpectedError()
        }
    }

    override fun onFinished() {
        presenterScope.launch { viewState.hideCheckingProgress() }
    }

    companion object {
        /**
         * Only ACTION_DISABLE is ever compared, so any other action string follows the enable
         * path.
         */
        const val ACTION_ENABLE = "actionTwoFactorEnable"
        const val ACTION_DISABLE = "actionTwoFactorDisable"
        const val PROVIDER_TOTP = 0L
        const val PROVIDER_AUTHY = 1L
    }
}
