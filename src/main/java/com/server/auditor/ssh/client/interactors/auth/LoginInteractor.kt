/*
 * Runs a user sign-in through one of two paths and reports each outcome to a LoginView. login
 * starts an SRP exchange over a gRPC channel, and loginLegacy sends one REST request and handles
 * the result in restLogin. The class is its own SignInCallback, so the gRPC replies arrive later
 * in the override methods. The SRP steps are onSrpChallenge sending the client proof, then
 * onBulkAccountReceived checking the server proof and decrypting the API key. Both entry points
 * store the credentials and local data count first, because the later callbacks read that shared
 * state.
 */
package com.server.auditor.ssh.client.interactors.auth

import android.util.Base64
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper.SignInCallback
import com.server.auditor.ssh.client.app.grpc.signin.BulkAccount
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.exceptions.EncryptionKeyException
import com.server.auditor.ssh.client.exceptions.GenericLoginException
import com.server.auditor.ssh.client.exceptions.InvalidProofException
import com.server.auditor.ssh.client.exceptions.InvalidTokenException
import com.server.auditor.ssh.client.exceptions.ProtocolErrorException
import com.server.auditor.ssh.client.exceptions.ServerErrorException
import com.server.auditor.ssh.client.exceptions.ServerMessageException
import com.server.auditor.ssh.client.exceptions.SessionExpiredException
import com.server.auditor.ssh.client.exceptions.UnknownLoginException
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository.LoginResult
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodReponse
import com.server.auditor.ssh.client.synchronization.api.models.user.FeatureTogglesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PersonalSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StudentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.exhaustive

/**
 * The constructor takes a gRPC request mapper, a REST credentials repository, the SRP session
 * store and a decryption repository. Most failure callbacks below call
 * signInGrpcRepository.shutdown() before telling the view, so a finished gRPC attempt ends its
 * channel.
 */
class LoginInteractor(
    private val signInGrpcRepository: AuthRequestMapper,
    private val loginApiRepository: CredentialsRepository,
    private val localDataCounterRepository: LocalDataCounterRepository,
    private val srpSessionRepo: AuthPreferences,
    private val encryptionKeyCryptoSystemRepo: EncryptionKeyCryptoRepository,
    private val deviceInfoRepo: DeviceInfoRepository,
    private val callback: LoginView
) : SignInCallback {

    /**
     * Set at the start of login and loginLegacy and read later, when asynchronous replies arrive:
     * by onSrpChallenge, onNoCredentials, getInvalidCredentialsMessage and the ApiKey username. It
     * stays null until the first login call, and onSrpChallenge does nothing while it is null.
     */
    private var lastAuthenticationCredentials: AuthenticationCredentials? = null
    /**
     * Taken from localDataCounterRepository at each login start. restLogin reads it, and a value
     * above zero is what sends team accounts to onTeamLoginSuccess.
     */
    private var localDataCount: Int = 0

    /**
     * Chooses the text by whether the last attempt carried a firebaseToken. No token, or no
     * attempt recorded, gives login_registration_invalid_credentials; any token, even an empty
     * string, gives login_registration_invalid_passphrase.
     */
    private fun getInvalidCredentialsMessage(): String {
        val message =
            if (lastAuthenticationCredentials?.firebaseToken == null) TermiusApplication.q()
                .getString(R.string.login_registration_invalid_credentials)
            else TermiusApplication.q().getString(R.string.login_registration_invalid_passphrase)
        return message
    }

    /**
     * Connects with this object as the callback before sending the request, so the server's
     * replies reach the overrides below. A null code or firebaseToken is sent as an empty string.
     * All six device fields come from one getMobileDevice() result.
     */
    private fun startGrpcSignIn(credentials: AuthenticationCredentials) {
        val deviceModel = deviceInfoRepo.getMobileDevice()
        signInGrpcRepository.connect(GRPC_ENDPOINT, this)
        signInGrpcRepository.signIn(
            credentials.username,
            credentials.code ?: "",
            credentials.firebaseToken ?: "",
            deviceModel.getName(),
            deviceModel.getSubName(),
            deviceModel.getToken(),
            deviceModel.getOsVersion(),
            deviceModel.getAppVersion(),
            deviceModel.getPushToken()
        )
    }

    /**
     * Maps each LoginResult subtype to exactly one view call. The when is used as an expression
     * through exhaustive, so the compiler requires a branch for every subtype, and a new subtype
     * won't build until it is handled here.
     */
    private suspend fun restLogin(model: UserAuthModel, localCount: Int) {
        when (val loginResult = loginApiRepository.login(model)) {
            is LoginResult.LoginSuccess -> {
                val authResponseModel = loginResult.authResponse
                // A team login needs three things: a non-null account, getTeam() true and
                // localCount above zero. For example, a team account with localCount 3 goes to
                // onTeamLoginSuccess. The same account with localCount 0, or any response with a
                // null account, goes to onLoginSuccess.
                if (authResponseModel.getBulkAccountResponse()
                        .getAccount() != null && authResponseModel.getBulkAccountResponse()
                        .getAccount().getTeam() && localCount > 0
                ) callback.onTeamLoginSuccess(authResponseModel)
                else callback.onLoginSuccess(authResponseModel)
            }
            is LoginResult.AuthyLoginError -> {
                callback.showAuthyError(loginResult.errorModel)
            }
            is LoginResult.MinimalVersionLoginError -> {
                callback.showMinimalVersionError(loginResult.errorModel)
            }
            is LoginResult.NetworkLoginError -> {
                // A network exception without a localized message is shown as an empty string
                // rather than skipped.
                callback.showLocalizedError(loginResult.exception.localizedMessage ?: "")
            }
            is LoginResult.ServerLoginError -> {
                callback.showError(loginResult.message)
            }
            is LoginResult.ExceptionLoginError -> {
                // The exception is reported, but the view only gets the generic onLoginFailed and
                // none of the exception's text.
                CrashReporter.INSTANCE.reportException(loginResult.exception)
                callback.onLoginFailed()
            }
            is LoginResult.UnexpectedLoginError -> {
                // No exception object exists for this case, so a fresh UnknownLoginException is
                // reported in its place.
                CrashReporter.INSTANCE.reportException(UnknownLoginException())
                callback.showError(
                    TermiusApplication.q()
                        .getString(R.string.login_registration_unexpected_error)
                )
            }
            is LoginResult.HttpLoginError -> {
                // The HTTP status code is passed through unchanged. onEmptyResponse uses the same
                // view method with null.
                callback.showHttpError(loginResult.code)
            }
            is LoginResult.InternalLoginError -> {
                callback.showUnknownError(loginResult.message)
            }
        }.exhaustive
    }

    /**
     * Stores the credentials and local count before the gRPC request because the callbacks read
     * them when the replies come in. Apart from reading the count, this returns once the request
     * is sent, and the outcome reaches the view later through the SignInCallback overrides.
     */
    suspend fun login(credentials: AuthenticationCredentials) {
        lastAuthenticationCredentials = credentials
        localDataCount = localDataCounterRepository.getLocalDataCount()
        startGrpcSignIn(credentials)
    }

    /**
     * Sends the REST request with the value CryptoUtils.sha256HexOfBytes gives for the encoded
     * password bytes, never the bytes themselves. The whole result is handled inside restLogin
     * before this returns, and no gRPC channel is opened.
     */
    suspend fun loginLegacy(credentials: AuthenticationCredentials) {
        lastAuthenticationCredentials = credentials
        localDataCount = localDataCounterRepository.getLocalDataCount()
        restLogin(
            UserAuthModel(
                credentials.username,
                CryptoUtils.sha256HexOfBytes(credentials.encodedPasswordByteArray),
                credentials.code,
                credentials.firebaseToken
            ), localDataCount
        )
    }

    /**
     * Ends the channel, then shows the server's message as it is.
     */
    override fun onApiError(message: String) {
        signInGrpcRepository.shutdown()
        callback.showError(message)
    }

    override fun onAuthyTokenError(details: String) {
        signInGrpcRepository.shutdown()
        val authyTokenErrorModel = AuthyTokenErrorModel()
        // Wraps the one details string in a one-element array. This lets the gRPC path use the
        // same AuthyTokenErrorModel and showAuthyError that the REST path uses.
        authyTokenErrorModel.setAuthyErrors(Array(1) { details })
        callback.showAuthyError(authyTokenErrorModel)
    }

    override fun onAuthFailure() {
        CrashReporter.INSTANCE.reportException(SessionExpiredException())
        signInGrpcRepository.shutdown()
        callback.onLoginFailed()
    }

    /**
     * This is the last SRP step. The channel is shut down first. Then the server proof is checked,
     * a session key is derived from the Base64-decoded sessionSalt, and encryptedApiKey is
     * Base64-decoded and decrypted with that key. An AuthResponseModel is built only when all
     * three succeed, and any failed step reports an exception and calls onLoginFailed.
     */
    override fun onBulkAccountReceived(
        serverProof: String,
        encryptedApiKey: String,
        salt: String,
        hmacSalt: String,
        sessionSalt: String,
        bulkAccount: BulkAccount
    ) {
        signInGrpcRepository.shutdown()
        // If the proof check returns false, no key is derived and the attempt fails at once.
        if (srpSessionRepo.verifyServerProof(serverProof)) {
            val encryptionKey: ByteArray =
                srpSessionRepo.deriveSessionKey(Base64.decode(sessionSalt, Base64.DEFAULT))
            // An empty derived key counts as failure, so decrypt is only called with a non-empty
            // key.
            if (encryptionKey.isNotEmpty()) {
                val securely = encryptionKeyCryptoSystemRepo.decrypt(
                    encryptionKey,
                    Base64.decode(encryptedApiKey, Base64.DEFAULT)
                )
                // Success is judged by the repository's last error code being 0, not by the
                // decrypt return value, so this check is read right after decrypt to reflect that
                // call.
                if (encryptionKeyCryptoSystemRepo.getLastErrorCode() == 0)
                    // The decrypted bytes become the API key string through String(ByteArray),
                    // which in Kotlin decodes UTF-8. The username comes from the stored
                    // credentials and is null if none were recorded. salt and hmacSalt are passed
                    // through still Base64-encoded.
                    callback.onLoginSuccess(
                        AuthResponseModel(
                            ApiKey(
                                lastAuthenticationCredentials?.username,
                                String(securely),
                                salt,
                                hmacSalt
                            ),
                            BulkAccountResponse(
                                bulkAccount.trial?.let {
                                    // Each bulkAccount section is optional. A null trial, student,
                                    // subscription, account or team becomes a null field in
                                    // BulkAccountResponse, not an empty object.
                                    TrialResponse(
                                        it.isActive,
                                        it.expiresAt,
                                        it.startedAt,
                                        it.endedAt,
                                        it.canceledAt
                                    )
                                },
                                bulkAccount.student?.let {
                                    StudentResponse(
                                        it.isActive,
                                        it.expiresAt,
                                        it.startedAt,
                                        it.endedAt
                                    )
                                },
                                bulkAccount.personalSubscription?.let {
                                    // Fields are copied by position into the response constructor.
                                    // Many neighbours are Booleans, so a reordered constructor
                                    // would still compile with values in the wrong places; keep
                                    // the argument order matched to the constructor.
                                    PersonalSubscriptionResponse(
                                        it.plan,
                                        it.isActive,
                                        it.isAutoRenewing,
                                        it.isTrial,
                                        it.isCanceled,
                                        it.isPaused,
                                        it.status,
                                        it.platform,
                                        it.productId,
                                        it.currentPeriod.let { p ->
                                            CurrentPeriodReponse(
                                                p.start,
                                                p.end
                                            )
                                        },
                                        it.startedAt,
                                        it.createdAt,
                                        it.expiresAt,
                                        it.canceledAt
                                    )
                                },
                                bulkAccount.teamSubscription?.let {
                                    TeamSubscriptionResponse(
                                        it.plan,
                                        it.isActive,
                                        it.isAutoRenewing,
                                        it.isTrial,
                                        it.isCanceled,
                                        it.isPaused,
                                        it.status,
                                        it.platform,
                                        it.productId,
                                        it.currentPeriod.let { p ->
                                            CurrentPeriodReponse(
                                                p.start,
                                                p.end
                                            )
                                        },
                                        it.startedAt,
                                        it.createdAt,
                                        it.expiresAt,
                                        it.canceledAt
                                    )
                                },
                                bulkAccount.account?.let {
                                    // authorizedFeatures may be null, and each flag then falls
                                    // back to false through == true. For example, a null p yields
                                    // AuthorizedFeaturesResponse(false, false, false, false). A
                                    // null account currentPeriod stays null.
                                    AccountResponse(
                                        it.userId,
                                        it.teamId,
                                        it.isEmailConfirmed,
                                        it.isPro,
                                        it.isNew,
                                        it.isTeamOwner,
                                        it.isTrialUsed,
                                        it.featureToggles.let { p ->
                                            FeatureTogglesResponse(
                                                p.toggles
                                            )
                                        },
                                        it.authorizedFeatures.let { p ->
                                            AuthorizedFeaturesResponse(
                                                p?.isSyncAuthorized == true,
                                                p?.isSharingAuthorized == true,
                                                p?.isVaultsAuthorized == true,
                                                p?.isTeamAuthorized == true
                                            )
                                        },
                                        it.email,
                                        it.userType,
                                        it.plan,
                                        it.name,
                                        it.planType,
                                        it.syncStatus,
                                        it.dateJoined,
                                        it.currentPeriod?.let { p -> CurrentPeriodReponse(p.start, p.end) },
                                        it.expiresAt,
                                        it.createdAt,
                                        it.accountType,
                                        it.timezone,
                                        it.isDeleted
                                    )
                                },
                                bulkAccount.team?.let {
                                    // The team data, including the member email list, is copied
                                    // field by field with no change.
                                    TeamResponse(
                                        it.id,
                                        it.name,
                                        it.ownerEmail,
                                        it.membersCount,
                                        it.isActive,
                                        it.ownerId,
                                        it.seatsCount,
                                        it.createdAt,
                                        it.isTrial,
                                        it.memberEmails
                                    )
                                }
                            )
                        )
                    )
                else {
                    CrashReporter.INSTANCE.reportException(EncryptionKeyException())
                    callback.onLoginFailed()
                }
            } else {
                CrashReporter.INSTANCE.reportException(InvalidProofException())
                callback.onLoginFailed()
            }
        } else {
            CrashReporter.INSTANCE.reportException(ProtocolErrorException())
            callback.onLoginFailed()
        }
        // Runs after the success branch and after each failure branch, so the next attempt starts
        // from a reset SRP session unless a call above has thrown.
        srpSessionRepo.reset()
    }

    /**
     * showHttpError(null) stands for a reply with no content, as opposed to the numeric code the
     * REST path passes.
     */
    override fun onEmptyResponse() {
        signInGrpcRepository.shutdown()
        callback.showHttpError(null)
    }

    /**
     * A null message falls back to the generic login_registration_unexpected_error string, so the
     * view always gets some text.
     */
    override fun onError(message: String?) {
        if (message != null) {
            callback.showError(message)
        } else {
            callback.showError(
                TermiusApplication.q().getString(R.string.login_registration_unexpected_error)
            )
        }
    }

    override fun onErrorCode(code: String, message: String) {
        // empty
    }

    override fun onErrorMessage(message: String) {
        signInGrpcRepository.shutdown()
        callback.showError(message)
    }

    /**
     * The exception goes to CrashReporter, and the view only gets the generic onLoginFailed.
     */
    override fun onException(e: Exception) {
        CrashReporter.INSTANCE.reportException(e)
        signInGrpcRepository.shutdown()
        callback.onLoginFailed()
    }

    /**
     * Reports a SessionExpiredException but still shows the server's own failure message.
     */
    override fun onGrpcFailure(message: String) {
        CrashReporter.INSTANCE.reportException(SessionExpiredException())
        signInGrpcRepository.shutdown()
        callback.showError(message)
    }

    /**
     * The text depends on whether the attempt used a firebaseToken; see
     * getInvalidCredentialsMessage.
     */
    override fun onInvalidCredentials() {
        signInGrpcRepository.shutdown()
        callback.showError(getInvalidCredentialsMessage())
    }

    /**
     * An informational message also ends the attempt: the channel is shut down before
     * showInfoMessage.
     */
    override fun onMessage(message: String) {
        signInGrpcRepository.shutdown()
        callback.showInfoMessage(message)
    }

    override fun onNetworkFailure() {
        CrashReporter.INSTANCE.reportException(ServerErrorException())
        signInGrpcRepository.shutdown()
        callback.showError(
            TermiusApplication.q().getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * Returns the last credentials to the view through saveCredentials. If none were recorded, a
     * GenericLoginException is reported and the attempt fails.
     */
    override fun onNoCredentials() {
        signInGrpcRepository.shutdown()
        // Copied into a local val because Kotlin cannot smart-cast the mutable property after the
        // null check.
        val credentials = lastAuthenticationCredentials
        if (credentials == null) {
            CrashReporter.INSTANCE.reportException(GenericLoginException())
            callback.onLoginFailed()
        } else {
            callback.saveCredentials(credentials)
        }
    }

    override fun onRequestFailure(message: String) {
        signInGrpcRepository.shutdown()
        callback.showError(message)
    }

    override fun onServerFailure() {
        CrashReporter.INSTANCE.reportException(InvalidTokenException())
        signInGrpcRepository.shutdown()
        callback.showError(
            TermiusApplication.q().getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * This is the middle SRP step. The session is initialized from the server's identifier, the
     * encoded password bytes and the Base64-decoded salt. Then the server public data is
     * processed, and the client public data and proof go back on the same open channel. The server
     * proof is checked later, in onBulkAccountReceived.
     */
    override fun onSrpChallenge(publicData: String, salt: String, identifier: String) {
        val authenticationCredentials = lastAuthenticationCredentials
        if (authenticationCredentials != null) {
            if (srpSessionRepo.initialize(
                    identifier,
                    authenticationCredentials.encodedPasswordByteArray,
                    Base64.decode(salt, Base64.DEFAULT)
                )
            ) {
                // processServerPublicData must succeed before getClientPublicData and
                // getClientProof are read, which is why they are called only inside this branch.
                if (srpSessionRepo.processServerPublicData(publicData)) {
                    signInGrpcRepository.sendClientProof(
                        srpSessionRepo.getClientPublicData(),
                        srpSessionRepo.getClientProof()
                    )
                } else {
                    // When the server public data is rejected, this is reported with a message,
                    // the channel is closed, and the view gets onServerKeyInvalid. The session set
                    // up by initialize is then reset.
                    CrashReporter.INSTANCE.reportException(GenericLoginException())
                    CrashReporter.INSTANCE.reportMessage("gRPC returned invalid server public data")
                    signInGrpcRepository.shutdown()
                    callback.onServerKeyInvalid()
                    srpSessionRepo.reset()
                }
            } else {
                // When initialization fails, this is reported and the channel is closed. The view
                // gets onSrpInitFailed rather than the generic onLoginFailed.
                CrashReporter.INSTANCE.reportException(GenericLoginException())
                CrashReporter.INSTANCE.reportMessage("Srp could not initialize")
                signInGrpcRepository.shutdown()
                callback.onSrpInitFailed()
            }
        }
    }

    /**
     * Reports a GenericLoginException and shows the generic unexpected-error string.
     */
    override fun onUnknownFailure() {
        CrashReporter.INSTANCE.reportException(GenericLoginException())
        signInGrpcRepository.shutdown()
        callback.showError(
            TermiusApplication.q().getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * Reports a ServerMessageException and shows the validation message as the server sent it.
     */
    override fun onValidationError(message: String) {
        CrashReporter.INSTANCE.reportException(ServerMessageException())
        signInGrpcRepository.shutdown()
        callback.showError(message)
    }

    /**
     * Holds the input for one sign-in attempt. equals and hashCode are written out because a data
     * class's generated versions would compare the ByteArray by reference, so two copies of the
     * same password would not be equal.
     */
    data class AuthenticationCredentials(
        val username: String,
        val encodedPasswordByteArray: ByteArray,
        val code: String? = null,
        val firebaseToken: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AuthenticationCredentials

            if (username != other.username) return false
            // contentEquals compares the password bytes one by one, so equal contents make equal
            // credentials.
            if (!encodedPasswordByteArray.contentEquals(other.encodedPasswordByteArray)) return false
            if (code != other.code) return false
            if (firebaseToken != other.firebaseToken) return false

            return true
        }

        override fun hashCode(): Int {
            var result = username.hashCode()
            // contentHashCode keeps hashCode consistent with the content-based equals. Null code
            // or firebaseToken adds 0 to the 31-multiplied total.
            result = 31 * result + encodedPasswordByteArray.contentHashCode()
            result = 31 * result + (code?.hashCode() ?: 0)
            result = 31 * result + (firebaseToken?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Receives the outcomes. A success is either plain or team. A failure is the generic
     * onLoginFailed, one of the show methods that carry text or a model, or one of the
     * SRP-specific onServerKeyInvalid and onSrpInitFailed.
     */
    interface LoginView {
        fun onLoginSuccess(authResponseModel: AuthResponseModel)
        fun onTeamLoginSuccess(authResponseModel: AuthResponseModel)
        fun showAuthyError(authyTokenErrorModel: AuthyTokenErrorModel)
        fun showMinimalVersionError(minimalVersionErrorModel: MinimalVersionErrorModel)
        fun showHttpError(errorCode: Int?)
        fun showError(message: String)
        fun showLocalizedError(message: String)
        fun showInfoMessage(message: String)
        fun onLoginFailed()
        fun showUnknownError(message: String)
        fun onServerKeyInvalid()
        fun onSrpInitFailed()
        fun saveCredentials(credentials: AuthenticationCredentials)
    }

    /**
     * The endpoint is read once, when the companion object is initialized, so changing the system
     * property after that has no effect on this class.
     */
    companion object {
        /**
         * The host and TLS port used by the gRPC sign-in channel: the setting signin.grpc.endpoint,
         * this machine by default.
         */
        private val GRPC_ENDPOINT = System.getProperty("signin.grpc.endpoint", "127.0.0.1:443")
    }
}
