package com.server.auditor.ssh.client.synchronization.api.models.user

/** The plan reported with a login to analytics. */
data class UserPlanModel(val planType: String?, val userId: Int?)
