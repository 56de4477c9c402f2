/*
 * Asks the server to register a TOTP secret and turns the reply into a result the UI can show. The
 * request runs on the network dispatcher. The reply, and the error body when the call fails, are
 * read on the caller's context.
 */
package com.server.auditor.ssh.client.repositories.twofactor

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorErrorModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Each failure result carries a message, and the two object results carry nothing.
 */
class TwoFactorByTOTPRegisterRepository(
    private val apiClient: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class TotpRegisterResult {
        data class TotpSuccessResult(val issuer: String, val account: String, val qrCode: String) : TotpRegisterResult()
        data class TotpErrorResult(val message: String) : TotpRegisterResult()
        data class TotpNetworkErrorResult(val message: String) : TotpRegisterResult()
        data class TotpUnknownErrorResult(val message: String) : TotpRegisterResult()
        object TotpCodeRequiredResult : TotpRegisterResult()
        object TotpCancelledResult : TotpRegisterResult()
    }

    /** Asks the server for a new TOTP secret; the QR code is its otpauth:// address. */
    suspend fun register(): TotpRegisterResult = try {
        val response = withContext(networkDispatcher) { apiClient.syncRestInterface().registerTotp() }
        val body = response.body()
        if (response.isSuccessful && body?.qrCode != null) {
            TotpRegisterResult.TotpSuccessResult(body.issuer ?: "", body.account ?: "", body.qrCode)
        } else {
            // Gson returns null for a null string, so a missing error body leaves error null.
            val error = Gson().fromJson(response.errorBody()?.string(), TwoFactorErrorModel::class.java)
            // When neither field is usable, a 503 reply becomes TotpUnknownErrorResult("HTTP
            // 503").
            when {
                // This is checked first, so a body with both code otp_required and a detail yields
                // TotpCodeRequiredResult.
                error?.code == OTP_REQUIRED -> TotpRegisterResult.TotpCodeRequiredResult
                error?.detail != null -> TotpRegisterResult.TotpErrorResult(error.detail)
                else -> TotpRegisterResult.TotpUnknownErrorResult("HTTP ${response.code()}")
            }
        }
    } catch (e: CancellationException) {
        // Caught before Exception, which it would otherwise match; a cancelled call returns this
        // result.
        TotpRegisterResult.TotpCancelledResult
    } catch (e: IOException) {
        // The message is the exception's message, or its toString when it has none.
        TotpRegisterResult.TotpNetworkErrorResult(e.message ?: e.toString())
    } catch (e: Exception) {
        // Anything else ends here, such as malformed JSON in the error body.
        TotpRegisterResult.TotpUnknownErrorResult(e.message ?: e.toString())
    }

    companion object {
        private const val OTP_REQUIRED = "otp_required"
    }
}
