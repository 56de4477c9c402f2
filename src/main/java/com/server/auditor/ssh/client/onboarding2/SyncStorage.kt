package com.server.auditor.ssh.client.onboarding2

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.repositories.CacheCentrifugeTokenRepository
import com.server.auditor.ssh.client.repositories.SessionRepository
import com.server.auditor.ssh.client.repositories.SyncRepository
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** What the sync steps of onboarding work with, on their own dispatcher. */
class SyncStorage(
    private val teamMembersRepository: TeamMembersRepository,
    private val centrifugeTokenRepository: CacheCentrifugeTokenRepository,
    private val sessionRepository: SessionRepository,
    private val syncRepository: SyncRepository,
    private val preferences: InsensitiveKeyValueRepository,
    private val gson: Gson,
    private val syncServiceHelper: SyncServiceHelper,
    private val dispatcher: ExecutorCoroutineDispatcher
)
