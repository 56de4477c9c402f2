package com.server.auditor.ssh.client.app.repository

import android.os.SystemClock

/** Time since the device started, in milliseconds, sleep included. */
class UptimeRepository {
    val uptime: Long
        get() = SystemClock.elapsedRealtime()
}
