package com.server.auditor.ssh.client.yubikey;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import yubikeydevice.YubiKeyStandIn;

/** Puts the YubiKey stand-in at the other end of an NFC ISO-DEP tag. */
@Implements(IsoDep.class)
public class ShadowYubiKeyIsoDep extends ShadowIsoDep {
    static YubiKeyStandIn device;

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) {
        return device.transceive(data);
    }
}
