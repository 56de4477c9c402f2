/*
 * Unchecked; YubiKeyDevice throws it for any select status other than 0x6a82 and 0x9000.
 */
package com.server.auditor.ssh.client.yubikey.exceptions;

public class AppletSelectException extends RuntimeException {
    public AppletSelectException(String message) {
        super(message);
    }
}
