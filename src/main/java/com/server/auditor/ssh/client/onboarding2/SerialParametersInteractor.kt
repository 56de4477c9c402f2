/*
 * Keeps the five serial line settings under its own keys in the key-value store and turns them
 * into list positions for the screen. loadParameters reports the stored values, or the defaults
 * for keys never set, through onValuesReady. resetParameters removes all five keys and reports
 * again. Device presence toggles connecting, and onPermissionsGranted saves the chosen settings
 * and builds a serial Host for onHostSelected.
 */
package com.server.auditor.ssh.client.onboarding2

import android.hardware.usb.UsbDevice
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.SerialProperties
import com.server.auditor.ssh.client.repositories.SerialSettings

/**
 * Keeps the serial line settings in the settings store, reports them as list positions, tells
 * whether a device is there to connect to, and makes the serial host once the device may be used.
 */
class SerialParametersInteractor(
    private val repository: InsensitiveKeyValueRepository,
    private val serialSettings: SerialSettings,
    private val listener: SerialParametersListener,
) {
    /**
     * Every result of this class goes out through this listener; none of its methods return a
     * value.
     */
    interface SerialParametersListener {
        fun onValuesReady(
            baudRatePosition: Int,
            dataBitsPosition: Int,
            stopBitsPosition: Int,
            parityPosition: Int,
            flowControlPosition: Int
        )

        fun onParametersReset()

        fun enableConnecting()

        fun disableConnecting()

        fun onHostSelected(host: Host)
    }

    private fun saved(key: String, default: Int) = repository.getInt(key, default)

    fun loadParameters() {
        listener.onValuesReady(
            serialSettings.positionOf(SerialSettings.BAUD_RATES, saved(BAUD_RATE, SerialSettings.DEFAULT_BAUD_RATE), SerialSettings.DEFAULT_BAUD_RATE),
            serialSettings.positionOf(SerialSettings.DATA_BITS, saved(DATA_BITS, SerialSettings.DEFAULT_DATA_BITS), SerialSettings.DEFAULT_DATA_BITS),
            serialSettings.positionOf(SerialSettings.STOP_BITS, saved(STOP_BITS, SerialSettings.DEFAULT_STOP_BITS), SerialSettings.DEFAULT_STOP_BITS),
            serialSettings.positionOf(SerialSettings.PARITIES, saved(PARITY, SerialSettings.DEFAULT_PARITY), SerialSettings.DEFAULT_PARITY),
            serialSettings.positionOf(SerialSettings.FLOW_CONTROLS, saved(FLOW_CONTROL, SerialSettings.DEFAULT_FLOW_CONTROL), SerialSettings.DEFAULT_FLOW_CONTROL)
        )
    }

    fun resetParameters() {
        // All five keys are removed in one edit, so the next reads fall back to the defaults.
        repository.edit().remove(BAUD_RATE).remove(DATA_BITS).remove(STOP_BITS).remove(PARITY).remove(FLOW_CONTROL).apply()
        // The screen is reloaded before onParametersReset, so it already shows the defaults when
        // it hears of the reset.
        loadParameters()
        listener.onParametersReset()
    }

    fun onDeviceAvailable() = listener.enableConnecting()

    fun onDeviceUnavailable() = listener.disableConnecting()

    /** The settings given are saved (a null keeps the saved one) and the device becomes a serial host. */
    fun onPermissionsGranted(
        device: UsbDevice,
        baudRate: Int?,
        dataBits: Int?,
        stopBits: Int?,
        parity: Int?,
        flowControl: Int?
    ) {
        val editor = repository.edit()
        // Only non-null values overwrite. With baudRate 9600 and dataBits null, 9600 is stored and
        // the data bits already saved stay.
        baudRate?.let { editor.putInt(BAUD_RATE, it) }
        dataBits?.let { editor.putInt(DATA_BITS, it) }
        stopBits?.let { editor.putInt(STOP_BITS, it) }
        parity?.let { editor.putInt(PARITY, it) }
        flowControl?.let { editor.putInt(FLOW_CONTROL, it) }
        editor.apply()
        // productName can be null; the device name then serves as the label as well as the
        // address.
        val host = Host(0, device.productName ?: device.deviceName, device.deviceName, ConnectionType.serial, null)
        // The host's settings are read back from the store rather than taken from the parameters.
        // That is how a null parameter ends up as the saved value or the default.
        host.serialProperties = SerialProperties(
            device.deviceName,
            saved(BAUD_RATE, SerialSettings.DEFAULT_BAUD_RATE),
            saved(DATA_BITS, SerialSettings.DEFAULT_DATA_BITS),
            saved(STOP_BITS, SerialSettings.DEFAULT_STOP_BITS),
            saved(PARITY, SerialSettings.DEFAULT_PARITY),
            saved(FLOW_CONTROL, SerialSettings.DEFAULT_FLOW_CONTROL)
        )
        listener.onHostSelected(host)
    }

    companion object {
        /**
         * Store keys for the five settings; loadParameters, resetParameters and
         * onPermissionsGranted all rely on these same names.
         */
        const val BAUD_RATE = "serial_baud_rate"
        const val DATA_BITS = "serial_data_bits"
        const val STOP_BITS = "serial_stop_bits"
        const val PARITY = "serial_parity"
        const val FLOW_CONTROL = "serial_flow_control"
    }
}
