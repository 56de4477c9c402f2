/*
 * Callbacks for a detected key; since OathDevice extends YubiKeyDevice, the argument's
 * compile-time type picks which onYubiKeyNeo runs.
 */
package com.server.auditor.ssh.client.yubikey;

import com.server.auditor.ssh.client.yubikey.usb.OathDevice;

import java.io.IOException;

public interface YubiKeyListener {
    void onYubiKeyNeo(YubiKeyDevice device) throws IOException;

    void onYubiKeyNeo(OathDevice device) throws IOException;

    void onPasswordMissing(KeyManager keyManager, byte[] keyId, boolean isPasswordRequired);
}
