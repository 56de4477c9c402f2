/*
 * A process-wide singleton, reachable from Java as a static field, holding one nullable host that
 * each save replaces.
 */
package com.server.auditor.ssh.client.utils

import com.server.auditor.ssh.client.models.Host

/** Keeps the host picked last. */
class SelectedHostStore private constructor() {
    private var host: Host? = null

    fun save(host: Host) {
        this.host = host
    }

    companion object {
        @JvmField
        val instance = SelectedHostStore()
    }
}
