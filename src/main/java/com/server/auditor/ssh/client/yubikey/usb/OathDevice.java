package com.server.auditor.ssh.client.yubikey.usb;

import com.server.auditor.ssh.client.yubikey.KeyManager;
import com.server.auditor.ssh.client.yubikey.YubiKeyDevice;

import java.io.IOException;

import nordpol.android.IsoCard;

/** The OATH applet of a YubiKey plugged in over USB. */
public class OathDevice extends YubiKeyDevice {
    public OathDevice(KeyManager keyManager, IsoCard connection) throws IOException {
        super(keyManager, connection);
    }
}
