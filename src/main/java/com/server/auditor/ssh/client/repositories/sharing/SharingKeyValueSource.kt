package com.server.auditor.ssh.client.repositories.sharing

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The account's plan as the device keeps it, which decides how sharing goes on. */
class SharingKeyValueSource(
    private val keyValueRepository: InsensitiveKeyValueRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend fun getPlanType(): String = withContext(dispatcher) {
        keyValueRepository.getString(PLAN_TYPE_KEY, "")
    }

    companion object {
        const val PLAN_TYPE_KEY = "account_plan_type"
        const val PLAN_TEAM = "Team"
    }
}
