package com.server.auditor.ssh.client.fragments.hostngroups

/** The kinds of rows in a host list. */
class HostListItemType {
    companion object {
        val groupType = 0
        val hostType = 1
    }
}
