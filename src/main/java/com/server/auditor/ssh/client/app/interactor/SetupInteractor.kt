/*
 * Decides where the new-encryption setup goes next. checkSetup first waits for a full sync and
 * fetches the account's key set only if that sync completed. A sync that did not complete, or a
 * key set the server does not have, leads to the forgotten-password request. An existing key set
 * marks the migration as done and closes the flow, and a fetch error shows the update screen with
 * empty lists.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.repositories.AccountRepository
import com.server.auditor.ssh.client.crypto.strength.PasswordStrengthEvaluator
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import com.server.auditor.ssh.client.repositories.SyncServiceWaiter
import com.server.auditor.ssh.client.repositories.auth.LocalKeyRepository
import com.server.auditor.ssh.client.repositories.storage.InsensitiveKeyValueStore
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject

/**
 * Checks where the account stands before the new encryption: all local data synced first, then
 * the account's key set. A key set means the account already uses the new encryption.
 */
class SetupInteractor(
    private val callback: Callback,
    private val accountRepository: AccountRepository,
    private val keyValueStore: InsensitiveKeyValueStore,
    private val localKeyRepository: LocalKeyRepository,
    private val fullSyncWaiter: FullSyncWaiter,
    private val syncServiceWaiter: SyncServiceWaiter,
    private val fetchKeySetApiRepository: FetchKeySetApiRepository,
    private val passwordStrengthEvaluator: PasswordStrengthEvaluator
) {

    interface Callback {
        fun onShowDevicesToUpdate(devicesList: List<StaleDeviceObject>)
        fun onShowDevicesAndMembersToUpdate(devicesList: List<StaleDeviceObject>, membersList: List<StaleMemberObject>)
        fun onCloseClick()
        fun onForgotPasswordRequested()
        fun onCancelSetupClick()
        fun showForgotPasswordHints()
        fun clearPasswordHint()
        fun onForgotPasswordError(message: String)
    }

    suspend fun checkSetup() {
        // Any sync result other than Completed stops here, so the key set is never fetched over a
        // sync that has not finished.
        if (fullSyncWaiter.awaitFullSyncResult() !is FullSyncWaiter.SyncResult.Completed) {
            callback.onForgotPasswordRequested()
            return
        }
        when (fetchKeySetApiRepository.fetchKeySet()) {
            is FetchKeySetApiRepository.FetchKeySetResult.Success -> {
                // This sets the same AppSettings flag that PasswordInteractor sets after enabling.
                // Here it is set because the server already holds a key set for the account.
                AppSettings.getInstance().setNewCryptoMigration(true)
                callback.onCloseClick()
            }
            // NotFound takes the same route as an unfinished sync, not the device-update screen.
            FetchKeySetApiRepository.FetchKeySetResult.NotFound -> callback.onForgotPasswordRequested()
            // No key set yet: no other device or member is known to need an update first.
            FetchKeySetApiRepository.FetchKeySetResult.Error -> callback.onShowDevicesAndMembersToUpdate(emptyList(), emptyList())
        }
    }
}
