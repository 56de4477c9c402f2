package com.server.auditor.ssh.client.models.properties;

import java.io.Serializable;

/** The line settings of a USB-serial session. */
public class SerialProperties implements Serializable {
    private int baudRate = 9600;

    public int getBaudRate() {
        return baudRate;
    }
}
