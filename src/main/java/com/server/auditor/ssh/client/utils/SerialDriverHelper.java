package com.server.auditor.ssh.client.utils;

/** Whether a USB-serial driver is present; this build has none (its library is not served). */
public class SerialDriverHelper {
    public boolean isDriverAvailable() {
        return false;
    }
}
