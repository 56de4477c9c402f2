package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Ends the signed-in owner's team trial on the server, so the account goes on as a personal one.
 * The screen shows progress while the request runs, then closes with success, or shows the
 * offline or oops state; leaving the screen closes it as failed.
 */
class DowngradeToPersonalViewModel : ViewModel(), TeamTrialContract {

    private val apiClient = ApiClient { AppSettings.getInstance().apiKey }
    private var listener: TeamTrialContract.TeamTrialView? = null
    private var started = false

    override fun setTrialListener(listener: TeamTrialContract.TeamTrialView) {
        this.listener = listener
        if (!started) startTrial()
    }

    override fun showTrialDialog() {
        // This screen asks nothing before downgrading; the plans screen has already confirmed.
    }

    override fun startTrial() {
        started = true
        listener?.showProgressView()
        viewModelScope.launch {
            val response = try {
                withContext(Dispatchers.IO) {
                    apiClient.syncRestInterface().downgradeTeamTrialToPersonal()
                }
            } catch (e: IOException) {
                null
            }
            when {
                response == null -> listener?.showOfflineView()
                response.isSuccessful -> {
                    // The team trial is over, so no expired screen is due any more.
                    AppSettings.getInstance().insensitiveKeyValueRepository.edit()
                        .remove(EXPIRED_SCREEN_TYPE_KEY).apply()
                    AppSettings.getInstance().setTeamOwner(false)
                    listener?.finishWithSuccess()
                }
                else -> listener?.showOopsView()
            }
        }
    }

    override fun onTrialEnded() {
        listener?.finishWithFail()
    }

    companion object {
        private const val EXPIRED_SCREEN_TYPE_KEY = "expired_screen_type"
    }
}
