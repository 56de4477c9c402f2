package com.server.auditor.ssh.client.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Whether the screen's account holds a purchase; no value until billing reports one. */
class BillingStateViewModel : ViewModel() {
    private val purchaseState = MutableLiveData<Boolean?>()

    fun getPurchaseState(): LiveData<Boolean?> = purchaseState
}
