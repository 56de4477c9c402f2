package com.server.auditor.ssh.client.repositories.auth

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository

/** The account's key set as kept on this device. */
class LocalKeyRepository(val preferences: InsensitiveKeyValueRepository)
