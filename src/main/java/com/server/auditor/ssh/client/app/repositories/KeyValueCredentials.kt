package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

/** The account's secrets in the encrypted key-value storage. */
class KeyValueCredentials(val storage: KeyValueStorage, val settings: AppSettings)
