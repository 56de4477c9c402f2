// Stand-in for the USB-serial library (felHR85 UsbSerial, not served): the read callback.
package com.felhr.usbserial;

public interface UsbSerialInterface {
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
