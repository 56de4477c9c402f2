package com.server.auditor.ssh.client.crypto.strength

import com.server.auditor.ssh.client.app.AppSettings

/** Rates passwords for the account of these settings. */
class PasswordStrengthEvaluator(val settings: AppSettings)
