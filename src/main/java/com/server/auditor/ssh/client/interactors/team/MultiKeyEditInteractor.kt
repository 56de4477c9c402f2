/*
 * Saves a new name for a multi-key and reports whether it worked. saveMultiKeyChanges calls the
 * repository on the injected IO dispatcher only when shouldSave is true. When shouldSave is false
 * it counts as a failure and the database is not touched. On success it records analytics, starts
 * a full sync and then calls onSaveSucceeded, in that order. A false result from the repository
 * goes to onSaveFailed.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.repositories.MultiKeyDBRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class MultiKeyEditInteractor(private val multiKeyDBRepository: MultiKeyDBRepository,
                             private val avoAnalytics: AnalyticsTracker,
                             private val syncServiceHelper: SyncServiceHelper,
                             private val ioDispatcher: CoroutineDispatcher,
                             private val callback: MultiKeyEditCallback) {

    interface MultiKeyEditCallback {
        fun onSaveFailed()
        fun onSaveSucceeded()
    }

    suspend fun saveMultiKeyChanges(id: Long, name: String, shouldSave: Boolean) {
        val success = if (shouldSave)
        {
            withContext(ioDispatcher) {
                multiKeyDBRepository.saveChanges(id, name)
            }
        } else false

        if (success) {
            avoAnalytics.trackChanges()
            // A full sync starts only after the repository reports a successful save.
            syncServiceHelper.startFullSync()
            callback.onSaveSucceeded()
        } else {
            callback.onSaveFailed()
        }
    }
}
