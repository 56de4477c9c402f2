/*
 * Runs a terminal session over a USB serial port. connect opens the device and port on a single
 * background thread, applies whichever line settings were given and starts reading. Each received
 * chunk is copied to the stream given to setOutputStream, and terminal input goes to the port on
 * that same thread. A detach broadcast for this device, registered at construction, ends the
 * session through disconnect. dispose cancels pending coroutines and stops the I/O thread, but it
 * does not close the port.
 */
package com.valmenex.terminal.transport.serial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger
import com.server.auditor.ssh.client.app.TermiusApplication
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shared.terminal.core.transport.session.base.BaseTransport
import shared.terminal.core.transport.session.model.OSType
import shared.terminal.core.transport.session.model.SessionType
import shared.terminal.core.transport.session.model.TransportType
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface

/**
 * Each line setting is nullable, and a null one is never applied, so the port keeps whatever value
 * it already has.
 */
internal class SerialSessionTransport(
    private val usbDevice: UsbDevice,
    private val baudRate: Int?,
    private val dataBits: Int?,
    private val stopBits: Int?,
    private val parity: Int?,
    private val flowControl: Int?
) : BaseTransport(TransportType.Serial) {
    private var outputStream: OutputStream? = null
    private var connection: UsbSerialDevice? = null
    /**
     * A single thread carries every open, read hand-off and write, so port and stream operations
     * never run at the same time.
     */
    private val ioDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val job = Job()
    private val scope = CoroutineScope(job + Dispatchers.Main)
    private val logger = ConnectionLogger()
    private var disconnected = false

    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent.action) {
                val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                // Other USB devices detaching are ignored; only the device this transport was
                // built for ends the session.
                if (device != null && usbDevice == device) {
                    disconnect()
                }
            }
        }
    }

    private val usbManager =
        TermiusApplication.getInstance().getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Incoming bytes go through the main scope onto the I/O thread before they are written, so
     * writes to the output stream never overlap.
     */
    private val readCallback = UsbSerialInterface.UsbReadCallback { data ->
        scope.launch {
            withContext(ioDispatcher) {
                try {
                    outputStream?.write(data)
                    outputStream?.flush()
                } catch (e: IOException) {
                    // The stream was closed by a disconnect; the data is dropped.
                }
            }
        }
    }

    /**
     * The receiver is registered in the constructor, so a detach is caught even before the port
     * opens; disconnect is the only place it is unregistered.
     */
    init {
        TermiusApplication.getInstance().registerReceiver(
            usbReceiver,
            IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
        )
    }

    override fun onTerminalSessionTypeUpdate(sessionType: SessionType) {}

    override fun connect() {
        scope.launch {
            val usbConnection = withContext(ioDispatcher) { usbManager.openDevice(usbDevice) }
            // If createUsbSerialDevice yields null, the ?: false below treats the port as not
            // opened.
            connection = withContext(ioDispatcher) {
                UsbSerialDevice.createUsbSerialDevice(usbDevice, usbConnection)
            }

            // prepare the port, apply whichever line settings were given and register the read callback
            val opened = withContext(ioDispatcher) {
                connection?.run {
                    if (!open()) return@run false
                    // Settings apply only after open succeeds; for example, a baudRate of 115200
                    // with the rest null sets only the speed.
                    baudRate?.let { setBaudRate(it) }
                    dataBits?.let { setDataBits(it) }
                    stopBits?.let { setStopBits(it) }
                    parity?.let { setParity(it) }
                    flowControl?.let { setFlowControl(it) }

                    // Reading starts only after every given setting has been applied.
                    read(readCallback)
                    true
                } ?: false
            }

            // A port that could not be opened fails the session.
            if (!opened) {
                usbConnection?.close()
                notifyOnFailed(IOException("The serial port of ${usbDevice.deviceName} did not open"))
                return@launch
            }
            // Metadata is announced only on the success path, right after the connected
            // notification.
            notifyOnConnected()
            notifyOnMetadata()
        }
    }

    override fun disconnect() {
        // The detach receiver and the user may both end the session; only the first call does.
        if (disconnected) return
        disconnected = true
        connection?.close()
        // A read chunk still queued after this finds the stream closed or null, and the
        // readCallback drops it.
        outputStream?.close()

        outputStream = null
        TermiusApplication.getInstance().unregisterReceiver(usbReceiver)
        notifyOnDisconnected()
    }

    /**
     * The port is neither closed nor the receiver unregistered here; both happen only in
     * disconnect.
     */
    override fun dispose() {
        scope.cancel()
        ioDispatcher.close()
        connection = null
    }

    override fun getHistoryCommands(): MutableList<String> {
        return mutableListOf()
    }

    override fun getLogger(): ConnectionLogger {
        return logger
    }

    override fun getOSType(): OSType {
        return OSType.Unknown
    }

    /**
     * This reads the port's own open flag, so it is false before connect finishes and after a
     * failed open.
     */
    override fun isConnected(): Boolean =
        connection?.isOpen() == true

    override fun setOutputStream(outputStream: OutputStream?) {
        this.outputStream = outputStream
    }

    override fun write(bytes: ByteArray) {
        // Bytes written before connect has set the connection find it null and are discarded.
        scope.launch {
            withContext(ioDispatcher) {
                connection?.write(bytes)
            }
        }
    }

    /**
     * A serial line carries no window size, so a resize is reported as not applied.
     */
    override fun resizeImpl(rows: Int, columns: Int, widthPx: Int, heightPx: Int): Boolean {
        return false
    }
}
