package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.app.AppSettings

/** The settings that decide what is reported. */
class ReportingPreferences(val settings: AppSettings)
