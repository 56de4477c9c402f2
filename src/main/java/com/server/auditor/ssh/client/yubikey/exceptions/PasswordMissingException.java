package com.server.auditor.ssh.client.yubikey.exceptions;

/** The key's OATH applet is locked and no password for it is stored. */
public class PasswordMissingException extends RuntimeException {
    private final byte[] keyId;
    private final boolean passwordRequired;

    public PasswordMissingException(byte[] keyId, boolean passwordRequired) {
        super("Password missing");
        this.keyId = keyId;
        this.passwordRequired = passwordRequired;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }
}
