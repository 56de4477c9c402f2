/*
 * Creates a terminal transport for a USB-serial device. At creation time, create looks the device
 * up by name in the system USB device list and builds a serial session transport with the line
 * settings from the properties. The returned wrapper sends every byte the serial side writes to
 * callback.onData, and it maps the serial state listener onto the terminal callback. When the
 * device is absent, connect fails at once and the other calls do nothing.
 */
package com.server.auditor.ssh.client.terminal.session.transports.serial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;
import com.valmenex.terminal.transport.serial.SerialSessionTransport;

import java.io.IOException;
import java.io.OutputStream;

import shared.terminal.core.transport.session.base.BaseTransport;
import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/**
 * The USB-serial transport: the serial session transport on the attached USB device that the
 * properties name, carried to the terminal session.
 */
public class SerialTransportFactory implements TransportFactory<TerminalTransport> {
    private final SerialProperties properties;

    public SerialTransportFactory(SerialProperties properties) {
        this.properties = properties;
    }

    @Override
    public TerminalTransport create() {
        // The system USB service is fetched through the application instance, so no caller context
        // is needed.
        UsbManager usbManager = (UsbManager) TermiusApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // The device list is a map keyed by device name, read once here; a device attached after
        // create is not seen by this transport.
        UsbDevice device = usbManager.getDeviceList().get(properties.getDeviceName());
        BaseTransport serial = device == null ? null : new SerialSessionTransport(device, properties.getBaudRate(),
                properties.getDataBits(), properties.getStopBits(), properties.getParity(), properties.getFlowControl());
        return new TerminalTransport() {
            public TransportType getTransportType() {
                return TransportType.Serial;
            }

            public void connect() {
                if (serial == null) {
                    callback.onFailed(new IOException("No USB device " + properties.getDeviceName()));
                    return;
                }
                // Received bytes are forwarded as the serial side writes them, with the same
                // array, offset and length and no copy; a single-byte write becomes a one-byte
                // array.
                serial.setOutputStream(new OutputStream() {
                    public void write(int b) {
                        write(new byte[]{(byte) b}, 0, 1);
                    }

                    public void write(byte[] data, int offset, int length) {
                        callback.onData(data, offset, length);
                    }
                });
                // The listener is installed before serial.connect so the state changes that
                // connect causes reach the callback.
                serial.setStateListener(new BaseTransport.StateListener() {
                    public void onConnected() {
                        callback.onConnected();
                    }

                    public void onMetadata() {
                    }

                    public void onDisconnected() {
                        // The serial transport is released before the session hears of the
                        // disconnect.
                        serial.dispose();
                        callback.onDisconnected();
                    }

                    public void onFailed(Exception e) {
                        // Logs are copied first, and the listener is cleared so the disconnect
                        // below cannot come back through onDisconnected; the session sees only
                        // onFailed.
                        logs.addAll(serial.getLogger().getLogs());
                        serial.setStateListener(null);
                        serial.disconnect();
                        serial.dispose();
                        callback.onFailed(e);
                    }
                });
                serial.connect();
            }

            public void disconnect() {
                if (serial != null) serial.disconnect();
            }

            public void write(byte[] data) {
                if (serial != null) serial.write(data);
            }

            public boolean isConnected() {
                // False both with no device and before the serial side reports a connection.
                return serial != null && serial.isConnected();
            }
        };
    }
}
