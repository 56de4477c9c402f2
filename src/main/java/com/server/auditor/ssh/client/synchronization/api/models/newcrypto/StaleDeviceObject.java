package com.server.auditor.ssh.client.synchronization.api.models.newcrypto;

/** A device of the account that still runs an app without the new encryption. */
public class StaleDeviceObject {
}
