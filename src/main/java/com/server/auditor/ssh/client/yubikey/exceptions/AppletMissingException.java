/*
 * Unchecked; YubiKeyDevice throws it when selecting the OATH applet returns status 0x6a82.
 */
package com.server.auditor.ssh.client.yubikey.exceptions;

public class AppletMissingException extends RuntimeException {
    public AppletMissingException(String message) {
        super(message);
    }
}
