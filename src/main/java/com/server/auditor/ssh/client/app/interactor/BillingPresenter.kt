package com.server.auditor.ssh.client.app.interactor

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.models.AccountStatus

/** Publishes the account's state and keeps it current while listening. */
interface BillingPresenter {
    fun getAccount(): LiveData<AccountStatus>

    fun startListening()

    fun stopListening()

    fun interface Callback {
        fun showTrialPromo()
    }
}
