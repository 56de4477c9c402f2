/*
 * Changes the account password through an SRP-style flow and reports the outcome as a
 * ChangePasswordResult. The blocking entry point runs a suspend chain that first asks the salt
 * repository for a salt state. Only a Ready state starts a client session with the new encoded
 * password and salt. The session value is then sent to the password API with the Base64 salt,
 * encrypted private key, old salts, security token and optional OTP. Each API outcome and each
 * early exit (skipped, cancelled, session failure) becomes one subtype of the sealed result.
 */
package com.server.auditor.ssh.client.interactors.auth

import android.util.Base64
import com.server.auditor.ssh.client.app.auth.AuthPreferences
import com.server.auditor.ssh.client.app.auth.SrpSaltRepository
import com.server.auditor.ssh.client.repositories.auth.AuthDevicePasswordApiRepo
import kotlinx.coroutines.runBlocking

class ChangePasswordInteractor(
    private val srpSessionRepo: AuthPreferences,
    private val srpSaltRepo: SrpSaltRepository,
    private val authDevicePasswordApiRepo: AuthDevicePasswordApiRepo
) {

    /**
     * Callers must branch on every case: ClientSessionError comes from the local session start,
     * ThrottlingError carries a wait in seconds, and the rest mirror API or salt-repository
     * outcomes.
     */
    sealed class ChangePasswordResult {
        data class Success(val token: String, val oldSalt: String, val oldHmacSalt: String) :
            ChangePasswordResult()

        data class OtpTokenError(val message: String) : ChangePasswordResult()
        object Skipped : ChangePasswordResult()
        object Cancelled : ChangePasswordResult()
        data class ClientSessionError(val errorCode: Int, val errorMessage: String) :
            ChangePasswordResult()

        data class ThrottlingError(val seconds: Int) : ChangePasswordResult()
    }

    fun changePasswordBlocking(
        encodedNewPassword: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        otpCode: String?
    ): ChangePasswordResult {
        // runBlocking holds the calling thread until the salt lookup, session start and API call
        // have all finished, so callers get a plain value but pay that wait.
        return runBlocking {
            changePasswordWithSalt(
                encodedNewPassword,
                encryptedPrivateKey,
                oldSalt,
                oldHmacSalt,
                securityToken,
                otpCode
            )
        }
    }

    private suspend fun changePasswordWithSalt(
        encodedNewPassword: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        otpCode: String?
    ): ChangePasswordResult {
        // ensureSaltReady is awaited first, and its state alone decides whether any session or
        // network work happens.
        return resolveSaltState(
            srpSaltRepo.ensureSaltReady(),
            encodedNewPassword,
            encryptedPrivateKey,
            oldSalt,
            oldHmacSalt,
            securityToken,
            otpCode
        )
    }

    /**
     * Maps each API result one to one. Success stores the new token string and its crypto spec's
     * salt and hmac salt in the oldSalt and oldHmacSalt fields.
     */
    private fun AuthDevicePasswordApiRepo.Result.toResult() = when (this) {
        is AuthDevicePasswordApiRepo.Result.Success -> {
            ChangePasswordResult.Success(
                newToken.token, newToken.cryptoSpec.salt, newToken.cryptoSpec.hmacSalt
            )
        }

        is AuthDevicePasswordApiRepo.Result.OtpError -> {
            ChangePasswordResult.OtpTokenError(message)
        }

        is AuthDevicePasswordApiRepo.Result.Cancelled -> {
            ChangePasswordResult.Cancelled
        }

        is AuthDevicePasswordApiRepo.Result.Skipped -> {
            ChangePasswordResult.Skipped
        }

        is AuthDevicePasswordApiRepo.Result.Throttled -> {
            ChangePasswordResult.ThrottlingError(seconds)
        }
    }

    private fun clientSessionError(errorCode: Int, errorMessage: String) =
        ChangePasswordResult.ClientSessionError(errorCode, errorMessage)

    /**
     * Only Ready goes on, using the state's id and salt. NotNeeded and Missing both become
     * Skipped, so callers cannot tell them apart, and Cancelled passes straight through.
     */
    private suspend fun resolveSaltState(
        state: SrpSaltRepository.State,
        encodedNewPassword: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        otpCode: String?
    ): ChangePasswordResult = when (state) {
        is SrpSaltRepository.State.Ready -> initClientSession(
            state.id,
            encodedNewPassword,
            state.salt,
            encryptedPrivateKey,
            oldSalt,
            oldHmacSalt,
            securityToken,
            otpCode
        )

        is SrpSaltRepository.State.NotNeeded, is SrpSaltRepository.State.Missing -> ChangePasswordResult.Skipped
        is SrpSaltRepository.State.Cancelled -> ChangePasswordResult.Cancelled
    }

    private suspend fun initClientSession(
        id: String,
        encodedNewPassword: ByteArray,
        srpSalt: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        otpCode: String?
    ): ChangePasswordResult {
        val sessionInitOk = srpSessionRepo.startClientSession(
            id,
            encodedNewPassword,
            srpSalt
        )
        // On a failed start, the repo's stored error code and message are read at once and
        // returned, and no API call is made.
        if (!sessionInitOk) {
            return clientSessionError(
                srpSessionRepo.getErrorCode(),
                srpSessionRepo.getErrorMessage()
            )
        }

        // The session is read before clearSession runs, so the value passed on is taken before the
        // repo is cleared.
        val session = srpSessionRepo.getSession()
        srpSessionRepo.clearSession()

        // Base64.DEFAULT pads the output and inserts line breaks, so the API receives the new salt
        // in exactly that form.
        val srpSaltBase64 = Base64.encodeToString(srpSalt, Base64.DEFAULT)

        // The session value goes in as oldHashedPassword next to the new salt and key, and the API
        // reply is turned into a ChangePasswordResult by toResult.
        return authDevicePasswordApiRepo
            .changePassword(
                oldHashedPassword = session,
                newSrpSalt = srpSaltBase64,
                newEncryptedPrivateKey = encryptedPrivateKey,
                oldSalt = oldSalt,
                oldHmacSalt = oldHmacSalt,
                securityToken = securityToken,
                otpToken = otpCode
            ).toResult()
    }
}
