/*
 * Drives a screen where the user picks a two-factor provider, as a Moxy presenter over
 * SecureCodeView. On first attach it records a screen view and sets up the view. After the view
 * reports its list is ready, it sends two fixed providers. A click records the chosen id and asks
 * the view to show code entry for that provider. Each view call runs in presenterScope, which Moxy
 * cancels when the presenter is destroyed.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.SecureCodeView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import com.server.auditor.ssh.client.presenters.RequireTwoFactorAuthPasswordPresenter
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The action string is passed on unchanged to showCodeWithTimer with whichever provider id is
 * clicked.
 */
class ChooseTwoFactorProviderPresenter(private val action: String) : MvpPresenter<SecureCodeView>() {
    private val analyticsTracker: AnalyticsTracker = AnalyticsTracker.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            analyticsTracker.trackScreenView()
            viewState.initView()
        }

    }

    /**
     * Builds a new provider list on each call, so repeated calls show the same two entries again.
     */
    fun onRecyclerReady() {
        presenterScope.launch {
            val providers = createProviders()
            viewState.showProviders(providers)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onProviderClicked(providerId: Long) {
        presenterScope.launch {
            analyticsTracker.saveProvider(providerId)
            viewState.showCodeWithTimer(action, providerId)
        }
    }

    /**
     * Returns TOTP first, then Authy; ids are RequireTwoFactorAuthPasswordPresenter constants, so
     * a clicked id matches those values.
     */
    private fun createProviders(): List<TwoFactorProvider> {
        return mutableListOf<TwoFactorProvider>().apply {
            val totpProvider = TwoFactorProvider(
                id = RequireTwoFactorAuthPasswordPresenter.PROVIDER_TOTP,
                logo = R.drawable.ic_totp,
                name = R.string.two_factor_provider_totp_name,
                description = R.string.two_factor_provider_totp_description
            )
            val authyProvider = TwoFactorProvider(
                id = RequireTwoFactorAuthPasswordPresenter.PROVIDER_AUTHY,
                logo = R.drawable.ic_authy_red,
                name = R.string.two_factor_provider_authy_name,
                description = R.string.two_factor_provider_authy_description
            )
            add(totpProvider)
            add(authyProvider)
        }
    }


}
