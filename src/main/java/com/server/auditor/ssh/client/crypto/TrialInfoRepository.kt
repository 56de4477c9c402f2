package com.server.auditor.ssh.client.crypto

/** The team trial screens encrypt their cached data with the account keys, as LegacyCrypto does. */
typealias TrialInfoRepository = LegacyCrypto
