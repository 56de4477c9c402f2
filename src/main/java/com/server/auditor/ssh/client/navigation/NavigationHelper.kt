package com.server.auditor.ssh.client.navigation

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository

/** Navigation state kept in the plain settings as JSON. */
class NavigationHelper(
    private val preferences: InsensitiveKeyValueRepository,
    private val gson: Gson
)
