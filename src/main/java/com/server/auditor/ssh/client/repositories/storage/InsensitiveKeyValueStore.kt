package com.server.auditor.ssh.client.repositories.storage

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository

/** The plain preferences. */
class InsensitiveKeyValueStore(val preferences: InsensitiveKeyValueRepository)
