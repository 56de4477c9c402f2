package com.server.auditor.ssh.client.annotations;

public enum FallbackMode {
    /** Text that isn't version 4 ciphertext is kept as it is. */
    UNCHANGED
}
