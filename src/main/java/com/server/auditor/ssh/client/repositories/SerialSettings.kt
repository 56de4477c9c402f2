package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/**
 * The line settings a serial session can take, in the order the parameters screen lists them,
 * with the value a setting has until one is saved.
 */
class SerialSettings(private val analyticsTracker: AnalyticsTracker) {
    /** The position of a value in its list, or of the default when the value is not listed. */
    fun positionOf(values: List<Int>, value: Int, default: Int): Int =
        values.indexOf(value).takeIf { it >= 0 } ?: values.indexOf(default)

    companion object {
        @JvmField val BAUD_RATES = listOf(300, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200)
        @JvmField val DATA_BITS = listOf(7, 8)
        @JvmField val STOP_BITS = listOf(1, 2)
        /** None, odd, even. */
        @JvmField val PARITIES = listOf(0, 1, 2)
        /** Off, RTS/CTS, DSR/DTR, XON/XOFF. */
        @JvmField val FLOW_CONTROLS = listOf(0, 1, 2, 3)

        const val DEFAULT_BAUD_RATE = 9600
        const val DEFAULT_DATA_BITS = 8
        const val DEFAULT_STOP_BITS = 1
        const val DEFAULT_PARITY = 0
        const val DEFAULT_FLOW_CONTROL = 0
    }
}
