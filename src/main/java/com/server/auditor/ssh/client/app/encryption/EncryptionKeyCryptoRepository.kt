package com.server.auditor.ssh.client.app.encryption

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Opens the API key the sign-in sends sealed with the session key: AES-GCM, the 12-byte nonce
 * before the ciphertext. The outcome of the last call is read from getLastErrorCode (0: opened).
 */
class EncryptionKeyCryptoRepository {
    private var lastErrorCode = 0

    fun decrypt(key: ByteArray, data: ByteArray): ByteArray = try {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, data, 0, NONCE_SIZE))
        cipher.doFinal(data, NONCE_SIZE, data.size - NONCE_SIZE).also { lastErrorCode = 0 }
    } catch (e: Exception) {
        lastErrorCode = 1
        ByteArray(0)
    }

    fun getLastErrorCode(): Int = lastErrorCode

    private companion object {
        const val NONCE_SIZE = 12
    }
}
