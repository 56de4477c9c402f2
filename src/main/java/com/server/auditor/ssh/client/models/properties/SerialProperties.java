/*
 * Immutable settings for a serial line, set once through the constructor. They are copied by
 * serialization along with the Connection or Host that holds them.
 */
package com.server.auditor.ssh.client.models.properties;

import java.io.Serializable;

/** The USB device (by its name) and the line settings of a USB-serial session; a null setting is not sent. */
public class SerialProperties implements Serializable {
    private final String deviceName;
    /**
     * Boxed so that each setting can be absent: a null baud rate differs from 0, and callers that
     * unbox these must check for null first.
     */
    private final Integer baudRate;
    private final Integer dataBits;
    private final Integer stopBits;
    private final Integer parity;
    private final Integer flowControl;

    public SerialProperties(String deviceName, Integer baudRate, Integer dataBits, Integer stopBits,
                            Integer parity, Integer flowControl) {
        this.deviceName = deviceName;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowControl = flowControl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getBaudRate() {
        return baudRate;
    }

    public Integer getDataBits() {
        return dataBits;
    }

    public Integer getStopBits() {
        return stopBits;
    }

    public Integer getParity() {
        return parity;
    }

    public Integer getFlowControl() {
        return flowControl;
    }
}
