// Stand-in for the USB-serial library (felHR85 UsbSerial, not served) and the serial device on
// the other end of the cable: the port is the device's first USB interface, claimed over its
// connection; it keeps the line settings set on it (a fresh port's are 9600 8N1, no flow control),
// and each write is echoed back to the read callback, as a looped-back cable does.
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class UsbSerialDevice {
    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbSerialInterface.UsbReadCallback callback;
    private boolean open;
    private int baudRate = 9600;
    private int dataBits = 8;
    private int stopBits = 1;
    private int parity;
    private int flowControl;

    private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** Null when there is no connection to the device (no permission). */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        return connection == null ? null : new UsbSerialDevice(device, connection);
    }

    /** The port is the device's first interface; a device with none, or one that can't be claimed, doesn't open. */
    public boolean open() {
        open = device.getInterfaceCount() > 0 && connection.claimInterface(device.getInterface(0), true);
        return open;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public int read(UsbSerialInterface.UsbReadCallback callback) {
        this.callback = callback;
        return 0;
    }

    public void write(byte[] bytes) {
        UsbSerialInterface.UsbReadCallback reader = callback;
        if (open && reader != null) reader.onReceivedData(bytes.clone());
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        callback = null;
        connection.close();
    }
}
