/*
 * Unchecked; YubiKeyDevice throws it when the select reply's version is absent or below 2.
 */
package com.server.auditor.ssh.client.yubikey.exceptions;

public class UnsupportedAppletException extends RuntimeException {
    public UnsupportedAppletException(String message) {
        super(message);
    }
}
