/*
 * Carries APDUs to a YubiKey over USB by wrapping each one in a CCID bulk message and reading the
 * matching reply. open finds the first smart-card class interface, picks its bulk endpoints,
 * claims the interface and powers the card on before returning. transceive then sends each command
 * as a transfer block through message, and close releases the interface and then the connection.
 */
package com.server.auditor.ssh.client.yubikey.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import nordpol.android.IsoCard
import java.io.IOException

/** A YubiKey's smart-card (CCID) interface over USB, exchanging APDUs in CCID blocks. */
class UsbConnector private constructor(
    private val connection: UsbDeviceConnection,
    private val usbInterface: UsbInterface,
    private val bulkOut: UsbEndpoint,
    private val bulkIn: UsbEndpoint,
) : IsoCard {
    /**
     * Written into byte 6 of each header and incremented once per message; as a Byte it wraps from
     * 127 to -128.
     */
    private var sequence: Byte = 0

    private fun message(type: Int, data: ByteArray): ByteArray {
        val header = byteArrayOf(
            type.toByte(), data.size.toByte(), (data.size shr 8).toByte(), 0, 0, 0, sequence++, 0, 0, 0
        )
        if (connection.bulkTransfer(bulkOut, header + data, header.size + data.size, TIMEOUT) < 0) {
            throw IOException("USB write failed")
        }
        val buffer = ByteArray(MAX_BLOCK)
        while (true) {
            val read = connection.bulkTransfer(bulkIn, buffer, buffer.size, TIMEOUT)
            // A read shorter than the header, including a negative failure result, ends the
            // exchange.
            if (read < HEADER) throw IOException("USB read failed")
            // Status byte bit 7 set: time extension, the answer is still coming.
            if (buffer[7].toInt() and 0x80 != 0) continue
            // The reply length comes from bytes 1 and 2, little-endian; 0x0c and 0x00 give 12, so
            // bytes 10 to 21 are returned.
            val length = (buffer[1].toInt() and 0xff) or ((buffer[2].toInt() and 0xff) shl 8)
            return buffer.copyOfRange(HEADER, HEADER + length)
        }
    }

    override fun transceive(command: ByteArray): ByteArray = message(XFR_BLOCK, command)

    override fun close() {
        connection.releaseInterface(usbInterface)
        connection.close()
    }

    companion object {
        private const val POWER_ON = 0x62
        private const val XFR_BLOCK = 0x6f
        private const val HEADER = 10
        private const val MAX_BLOCK = 271 + HEADER
        private const val TIMEOUT = 5000

        fun open(manager: UsbManager, device: UsbDevice): UsbConnector {
            for (i in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(i)
                // The loop body either returns or throws, so only the first smart-card interface
                // is ever tried.
                if (usbInterface.interfaceClass != UsbConstants.USB_CLASS_CSCID) continue
                var bulkIn: UsbEndpoint? = null
                var bulkOut: UsbEndpoint? = null
                for (e in 0 until usbInterface.endpointCount) {
                    val endpoint = usbInterface.getEndpoint(e)
                    if (endpoint.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                    // Any bulk endpoint that does not point in is taken as the out endpoint.
                    if (endpoint.direction == UsbConstants.USB_DIR_IN) bulkIn = endpoint else bulkOut = endpoint
                }
                val connection = manager.openDevice(device) ?: throw IOException("No USB permission")
                try {
                    connection.claimInterface(usbInterface, true)
                    val connector = UsbConnector(connection, usbInterface, bulkOut!!, bulkIn!!)
                    // Powers the card on before any transfer; the data in the reply is dropped.
                    connector.message(POWER_ON, ByteArray(0))
                    return connector
                } catch (e: Exception) {
                    // Any failure, including a missing endpoint at the !! checks, releases and
                    // closes the connection before rethrowing.
                    connection.releaseInterface(usbInterface)
                    connection.close()
                    throw e
                }
            }
            throw IOException("No smart-card interface on the USB device")
        }
    }
}
