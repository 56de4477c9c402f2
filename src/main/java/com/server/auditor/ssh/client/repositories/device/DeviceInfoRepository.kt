/*
 * Builds the sign-in's device description from a token stored under one key. A random UUID token
 * is created on first use and saved, so later calls send the same value.
 */
package com.server.auditor.ssh.client.repositories.device

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import java.util.UUID

/** This device for the sign-in, with a token made once and kept in the secure store. */
class DeviceInfoRepository(
    private val mobileDeviceHelper: MobileDeviceHelper,
    private val keyValueStorage: KeyValueStorage
) {
    fun getMobileDevice(): MobileDeviceHelper.MobileDevice {
        var token = keyValueStorage.getData(DEVICE_TOKEN_KEY, null)
        // An empty stored value counts as missing and is replaced with a new token.
        if (token == null || token.isEmpty()) {
            token = UUID.randomUUID().toString().toByteArray()
            keyValueStorage.setData(DEVICE_TOKEN_KEY, token)
        }
        return mobileDeviceHelper.getMobileDevice(String(token))
    }

    private companion object {
        const val DEVICE_TOKEN_KEY = "device_token"
    }
}
