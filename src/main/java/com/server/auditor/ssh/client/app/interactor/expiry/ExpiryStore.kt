/*
 * Stores an expiry deadline, a minute offset and a secondary timestamp as UTF-8 string bytes in a
 * key-value storage, and judges expiry against the uptime from the repository. save writes all
 * three values, clear resets them, and the getters read them back with defaults when they are
 * absent. isExpired needs a non-default offset, then asks isExpiredWithOffset, and compares uptime
 * with the deadline only when that check is false. Both checks can call clear, so reading either
 * property may erase stored values.
 */
package com.server.auditor.ssh.client.app.interactor.expiry

import android.text.TextUtils
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.server.auditor.ssh.client.app.repository.UptimeRepository
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

class ExpiryStore(private val keyValueStorage: KeyValueStorage, private val exceptionLogger: CrashReporter, private val uptimeRepo: UptimeRepository) {

    /**
     * save and clear also encode with this charset, so stored strings round-trip as written.
     */
    private val charset = Charsets.UTF_8

    /**
     * Returns the raw offset string, or the default marker when nothing is stored; nothing is
     * parsed here.
     */
    val offsetMinutes: String
        get() = String(
            keyValueStorage.getData(
                EXPIRATION_MINUTES_OFFSET_KEY,
                EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
            ),
            charset
        )

    /**
     * Falls back to "0", not to the default marker, which matches what clear writes.
     */
    val secondaryTimestamp: String
        get() = String(
            keyValueStorage.getData(EXPIRY_SECONDARY_TIMESTAMP_KEY, 0.toString().toByteArray(charset)),
            charset
        )

    val expiryTimestamp: String
        get() = String(
            keyValueStorage.getData(
                EXPIRY_TIMESTAMP_KEY,
                EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
            ),
            charset
        )

    /**
     * Reads uptime once, then reads storage again inside isExpiredWithOffset, so that check sees
     * the same stored values unless another writer intervenes.
     */
    val isExpired: Boolean
        get() {
            val currentTime = uptimeRepo.uptime
            val expiryTimestratmStr = String(
                keyValueStorage.getData(
                    EXPIRY_TIMESTAMP_KEY,
                    EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
                ),
                charset
            )
            val expiryDayMinutes = String(
                keyValueStorage.getData(
                    EXPIRATION_MINUTES_OFFSET_KEY,
                    EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
                ),
                charset
            )

            // Expired in any case if no offset provided.
            if (expiryDayMinutes == EXPIRATION_DEFAULT_VALUE) {
                return true
            }

            // Stays 0 when parsing fails, so any positive uptime then counts as expired.
            var timestamp: Long = 0
            try {
                timestamp = java.lang.Long.parseLong(expiryTimestratmStr)
            } catch (nfe: NumberFormatException) {
                exceptionLogger.reportException(nfe)
            }

            // Keeps true when isExpiredWithOffset is true, after that getter has already cleared
            // storage.
            var isExpired = true
            // Otherwise expired once the current time passes the stored timestamp
            if (!isExpiredWithOffset) {
                // With deadline 1,000,000,000, uptime 999,500,000 gives false and uptime
                // 1,000,100,000 gives true.
                isExpired = currentTime > timestamp
                if (isExpired && !TextUtils.equals(
                        EXPIRATION_DEFAULT_VALUE,
                        expiryDayMinutes
                    )
                ) {
                    // Resetting the offset to the default marker makes later reads return true at
                    // the early offset check.
                    clear()
                }
            }
            return isExpired
        }

    val isExpiredWithOffset: Boolean
        get() {
            val currentTime = uptimeRepo.uptime
            val expiryTimestratmStr = String(
                keyValueStorage.getData(
                    EXPIRY_TIMESTAMP_KEY,
                    EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
                ),
                charset
            )
            val expiryDayMinutes = String(
                keyValueStorage.getData(
                    EXPIRATION_MINUTES_OFFSET_KEY,
                    EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
                ),
                charset
            )

            var timestamp: Long = 0
            // Holds minutes until it is multiplied below. If the deadline parse throws, the offset
            // parse is skipped and both stay 0; if only the offset fails, it stays 0 and the raw
            // deadline is used.
            var offsetInMillis = 0
            try {
                timestamp = java.lang.Long.parseLong(expiryTimestratmStr)
                offsetInMillis = Integer.parseInt(expiryDayMinutes)
            } catch (nfe: NumberFormatException) {
                exceptionLogger.reportException(nfe)
            }

            // Converts minutes to milliseconds, e.g. offset 10 and timestamp 1,000,000,000 give
            // 999,400,000. The product is a Long, so large offsets don't overflow.
            timestamp -= offsetInMillis * 60L * 1000

            // Stored values are cleared when the current time lies before the offset window
            if (currentTime < timestamp) {
                // With offset 10 and deadline 1,000,000,000, an uptime of 999,000,000 is below
                // 999,400,000, so storage is cleared.
                clear()
            }

            // Compares against the local timestamp, so the result stays true after clear has reset
            // storage.
            return currentTime < timestamp
        }

    /**
     * Writes the offset unvalidated and both timestamps as decimal strings, in the order offset,
     * deadline, secondary.
     */
    fun save(offsetMinutes: String, expiryTimestamp: Long, secondaryTimestamp: Long) {
        keyValueStorage.setData(
            EXPIRATION_MINUTES_OFFSET_KEY,
            offsetMinutes.toByteArray(charset)
        )
        keyValueStorage.setData(
            EXPIRY_TIMESTAMP_KEY,
            expiryTimestamp.toString().toByteArray(charset)
        )
        keyValueStorage.setData(
            EXPIRY_SECONDARY_TIMESTAMP_KEY,
            secondaryTimestamp.toString().toByteArray(charset)
        )
    }

    /**
     * Writes the same defaults the getters fall back to, so afterwards isExpired returns true from
     * its early offset check.
     */
    fun clear() {
        keyValueStorage.setData(
            EXPIRY_TIMESTAMP_KEY,
            EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
        )
        keyValueStorage.setData(
            EXPIRATION_MINUTES_OFFSET_KEY,
            EXPIRATION_DEFAULT_VALUE.toByteArray(charset)
        )
        keyValueStorage.setData(EXPIRY_SECONDARY_TIMESTAMP_KEY, 0.toString().toByteArray(charset))
    }

    companion object {
        private const val EXPIRY_TIMESTAMP_KEY =
            "88CD49C6E33E19ED367444F0BA0BCF3FE184593C6743E5C38CDAAEF7CA2A8DFC"
        private const val EXPIRATION_MINUTES_OFFSET_KEY =
            "1441DDA0230BC7AF060A656451C26E3B557129FF8C6C786CAAB1FDF6619885B3"
        private const val EXPIRY_SECONDARY_TIMESTAMP_KEY =
            "3414E09A58E296D23109E62373043DD84D9DDB5B182869CA0AC035B97572B5A3"
        private const val EXPIRATION_DEFAULT_VALUE = "181"
    }

}
