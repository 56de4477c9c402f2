package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.billing.SubscriptionManager

/** Holds the activity's billing wrapper, which the drawer activity hands in once it is made. */
class SubscriptionViewModel : ViewModel() {
    private val subscriptionManager = MutableLiveData<SubscriptionManager>()

    fun getSubscriptionManager(): LiveData<SubscriptionManager> = subscriptionManager

    fun setSubscriptionManager(manager: SubscriptionManager) {
        subscriptionManager.value = manager
    }
}
