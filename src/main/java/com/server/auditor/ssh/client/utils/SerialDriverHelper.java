package com.server.auditor.ssh.client.utils;

/** Whether a USB-serial driver is present: the USB-serial library is built in. */
public class SerialDriverHelper {
    public boolean isDriverAvailable() {
        return true;
    }
}
