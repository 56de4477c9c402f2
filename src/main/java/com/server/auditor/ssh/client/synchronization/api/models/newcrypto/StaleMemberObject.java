package com.server.auditor.ssh.client.synchronization.api.models.newcrypto;

/** A team member whose app still runs without the new encryption. */
public class StaleMemberObject {
}
