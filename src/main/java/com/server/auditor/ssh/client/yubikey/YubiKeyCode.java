package com.server.auditor.ssh.client.yubikey;

/** A one-time code read from a YubiKey and the account (issuer) it belongs to. */
public class YubiKeyCode {
    private final String code;
    private final String issuer;

    public YubiKeyCode(String code, String issuer) {
        this.code = code;
        this.issuer = issuer;
    }

    public String getCode() {
        return code;
    }

    public String getIssuer() {
        return issuer;
    }
}
