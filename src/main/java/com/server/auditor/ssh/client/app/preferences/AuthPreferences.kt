package com.server.auditor.ssh.client.app.preferences

import android.util.Base64
import com.server.auditor.ssh.client.app.AppSettings
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The signed-in account's name, as the key store holds it, and the client side of an SRP-6a
 * sign-in (SHA-256, the 2048-bit group of RFC 5054). Public values and proofs travel in Base64.
 */
class AuthPreferences {
    val username: String?
        get() = AppSettings.getInstance().apiKey?.username

    private var identifier: String? = null
    private var x: BigInteger? = null
    private var salt: ByteArray? = null
    private var a: BigInteger? = null
    private var bigA: BigInteger? = null
    private var clientProof: ByteArray? = null
    private var sessionKey: ByteArray? = null

    /** Starts a session: the private value, and x from the salt, identifier and password. */
    fun initialize(identifier: String, password: ByteArray, salt: ByteArray): Boolean {
        if (identifier.isEmpty() || password.isEmpty() || salt.isEmpty()) return false
        this.identifier = identifier
        this.salt = salt
        x = BigInteger(1, hash(salt, hash(identifier.toByteArray(), ":".toByteArray(), password)))
        val secret = BigInteger(256, SecureRandom())
        a = secret
        bigA = G.modPow(secret, N)
        return true
    }

    /** Takes the server's public value B; a B that is 0 modulo N is refused. */
    fun processServerPublicData(publicData: String): Boolean {
        val secret = a ?: return false
        val clientPublic = bigA ?: return false
        val b = BigInteger(1, Base64.decode(publicData, Base64.DEFAULT))
        if (b.mod(N) == BigInteger.ZERO) return false
        val u = BigInteger(1, hash(pad(clientPublic), pad(b)))
        if (u == BigInteger.ZERO) return false
        val k = BigInteger(1, hash(pad(N), pad(G)))
        val s = b.subtract(k.multiply(G.modPow(x!!, N))).mod(N).modPow(secret.add(u.multiply(x!!)), N)
        val key = hash(pad(s))
        val hashN = hash(pad(N))
        val hashG = hash(pad(G))
        val xored = ByteArray(hashN.size) { (hashN[it].toInt() xor hashG[it].toInt()).toByte() }
        clientProof = hash(xored, hash(identifier!!.toByteArray()), salt!!, pad(clientPublic), pad(b), key)
        sessionKey = key
        return true
    }

    fun getClientPublicData(): String = Base64.encodeToString(pad(bigA!!), Base64.NO_WRAP)

    fun getClientProof(): String = Base64.encodeToString(clientProof, Base64.NO_WRAP)

    /** The server's proof M2 = H(A, M1, K) shows it holds the same key. */
    fun verifyServerProof(serverProof: String): Boolean {
        val key = sessionKey ?: return false
        val expected = hash(pad(bigA!!), clientProof!!, key)
        return MessageDigest.isEqual(expected, Base64.decode(serverProof, Base64.DEFAULT))
    }

    /** The key that opens the API key: H(session salt, K); empty without a session. */
    fun deriveSessionKey(sessionSalt: ByteArray): ByteArray = sessionKey?.let { hash(sessionSalt, it) } ?: ByteArray(0)

    fun reset() {
        identifier = null
        x = null
        salt = null
        a = null
        bigA = null
        clientProof?.fill(0)
        clientProof = null
        sessionKey?.fill(0)
        sessionKey = null
    }

    private fun hash(vararg parts: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        parts.forEach { digest.update(it) }
        return digest.digest()
    }

    private fun pad(value: BigInteger): ByteArray {
        val bytes = value.toByteArray()
        val length = (N.bitLength() + 7) / 8
        return when {
            bytes.size == length -> bytes
            bytes.size > length -> bytes.copyOfRange(bytes.size - length, bytes.size)
            else -> ByteArray(length - bytes.size) + bytes
        }
    }

    private companion object {
        val N = BigInteger(
            "AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193" +
                "E0757767A13DD52312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05F" +
                "BD5FAAAE82918A9962F0B93B855F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B" +
                "14773BCA97B43A23FB801676BD207A436C6481F1D2B9078717461A5B9D32E688F87748544523B524B0D" +
                "57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6AF874E7303CE53299CCC041C7BC308D8" +
                "2A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F54759B65E372FCD68EF20FA" +
                "7111F9E4AFF73", 16
        )
        val G: BigInteger = BigInteger.valueOf(2)
    }
}
