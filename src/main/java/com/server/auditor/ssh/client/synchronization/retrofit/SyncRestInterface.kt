/*
 * Declares the server's REST endpoints, and Retrofit generates the implementation. Suspend
 * functions return Response, so a coroutine sees the status and error body of a non-2xx reply
 * without an exception. Plain functions return Call, which does nothing until the caller runs
 * execute or enqueue, and each Call runs once. Paths have no leading slash, so Retrofit resolves
 * them against the base URL's path, which must end in a slash. Void replies carry no body.
 * Endpoints typed as JsonObject leave their keys to callers, who build and read them field by
 * field.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.sso.FirebaseUserModel
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.AuthyRegisterRequest
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.AuthyRegisterResponse
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TotpRegisterResponse
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorAuthRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangePasswordRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.api.models.sync.DeviceActivation
import com.server.auditor.ssh.client.synchronization.api.models.sync.SubscriptionUpdate
import com.server.auditor.ssh.client.synchronization.api.models.sync.SurveyFeedback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** The server's REST calls, one interface for every accessor of ApiClient. */
interface SyncRestInterface {

    /**
     * Deletes the account's history on the server; success carries no body.
     */
    @DELETE("api/v1/history/")
    suspend fun clearRemoteHistory(): Response<Void>

    /**
     * Both reply fields are nullable, so the caller checks each one.
     */
    @GET("api/v1/keysets/my/")
    suspend fun fetchMyEncryptedKeySet(): Response<EncryptedPersonalKeySet>

    /**
     * teamMemberId fills {id} in the path. The avatar arrives as raw bytes in a ResponseBody,
     * which the caller must read and close.
     */
    @GET("api/v1/team/members/{id}/avatar/")
    suspend fun requestTeamMemberAvatar(@Path("id") teamMemberId: Int): Response<ResponseBody>

    @POST("api/v1/team/public-key/")
    suspend fun storePublicKey(@Body body: StorePublicKeyRequestBody): Response<Void>

    @POST("api/v1/trial/")
    suspend fun postTrialUser(@Body trial: UserTrial): Response<Void>

    @POST("api/v1/sso/signup/")
    suspend fun firebaseSignUpUser(@Body user: FirebaseUserModel): Response<Void>

    /**
     * Takes a phone number and a token from fetchSecurityToken; the authyId in the reply is
     * nullable.
     */
    @POST("api/v1/account/2fa/authy/")
    suspend fun registerAuthy(@Body body: AuthyRegisterRequest): Response<AuthyRegisterResponse>

    @POST("api/v1/account/2fa/enable/")
    suspend fun enableTwoFactorAuth(@Body body: TwoFactorAuthRequest): Response<Void>

    @POST("api/v1/account/2fa/disable/")
    suspend fun disableTwoFactorAuth(@Body body: TwoFactorAuthRequest): Response<Void>

    /**
     * Sends no body. The reply carries the issuer, account and QR code for an authenticator app.
     */
    @POST("api/v1/account/2fa/totp/")
    suspend fun registerTotp(): Response<TotpRegisterResponse>

    /**
     * Exchanges a password hash for the security token that the two-factor, username and password
     * calls take.
     */
    @POST("api/v1/account/security-token/")
    suspend fun fetchSecurityToken(@Body body: SecurityTokenRequest): Response<SecurityTokenResponse>

    @POST("api/v1/account/username/")
    suspend fun changeUsername(@Body body: ChangeUsernameRequest): Response<Void>

    /**
     * Untyped JSON in both directions, so the caller chooses and checks the keys.
     */
    @POST("api/v1/sso/detect/")
    suspend fun detectSsoAction(@Body body: com.google.gson.JsonObject): Response<com.google.gson.JsonObject>

    @POST("api/v1/account/reset-password/")
    suspend fun resetPassword(@Body body: com.server.auditor.ssh.client.synchronization.api.models.user.ResetPasswordRequest): Response<Void>


    /**
     * Call-based, so the caller decides between execute on a background thread and enqueue.
     */
    @POST("api/v1/device/activate/")
    fun activateDevice(@Body body: DeviceActivation): Call<Void>

    @POST("api/v1/subscription/")
    fun updateSubscription(@Body body: SubscriptionUpdate): Call<Void>

    /**
     * surveyId fills {id} in the path, and the body carries the answer with optional text.
     */
    @POST("api/v1/surveys/{id}/feedback/")
    fun sendSurveyFeedback(@Path("id") surveyId: Int, @Body body: SurveyFeedback): Call<Void>

    /** Sends the local changes (BulkModelCreator.BulkModel.toJson) and answers every item the account holds. */
    @POST("api/v1/sync/full/")
    fun startFullSync(@Body bulk: com.google.gson.JsonObject): Call<com.google.gson.JsonObject>

    /**
     * Sends the whole SASettings object, serialized by Gson, as the PUT body.
     */
    @PUT("api/v1/settings/")
    fun putSettings(@Body body: com.server.auditor.ssh.client.synchronization.api.models.SASettings): Call<Void>

    /**
     * No body in either direction; the status code is the only result.
     */
    @POST("api/v1/logout/")
    fun logout(): Call<Void>

    @POST("api/v1/account/verify-email/")
    fun requestVerifyEmail(): Call<Void>

    /** The account's plan in the login's bulk form, with its in-app notifications: {"in_app_notifications": {"notifications": [{id}]}}. */
    @GET("api/v1/account/profile/")
    fun getUserProfile(): Call<com.google.gson.JsonObject>

    /**
     * Shares its path with fetchTeamMembers below, but discards the reply body as Void.
     */
    @GET("api/v1/team/members/")
    fun getTeamMembers(): Call<Void>

    /** Ends the caller's team trial: the team is closed and the account goes on as personal. */
    @POST("api/v1/team/trial/downgrade/")
    suspend fun downgradeTeamTrialToPersonal(): Response<Void>

    @POST("api/v1/account/password/")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<Void>

    /** The link that lets anyone join the caller's team: {"url": ...}. */
    @GET("api/v1/team/invitation-link/")
    suspend fun getTeamInvitationLink(): Response<com.google.gson.JsonObject>

    /** Invites an e-mail to the caller's team with a role: {"email": ..., "role": ...}. */
    @POST("api/v1/team/invites/")
    suspend fun inviteTeamMember(@Body body: com.google.gson.JsonObject): Response<Void>

    /** The team's members and pending invites: {"team_id": ..., "members": [{id, email, status}]}. */
    @GET("api/v1/team/members/list/")
    suspend fun fetchTeamMembersAndInvites(): Response<com.google.gson.JsonObject>

    /**
     * Same path as getTeamMembers; here Retrofit parses the body into the repository's
     * TeamMembersResponse.
     */
    @GET("api/v1/team/members/")
    suspend fun fetchTeamMembers(): Response<com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository.TeamMembersResponse>

    /**
     * A refused login is a non-2xx Response rather than an exception, and its reason must be read
     * from errorBody.
     */
    @POST("api/v1/login/")
    suspend fun login(@Body body: com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel): Response<com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel>

    /** Requires two-factor authentication of every member of the caller's team, or stops: {"two_factor_required": ...}. */
    @POST("api/v1/team/two-factor/")
    suspend fun setTeamTwoFactorRequired(@Body body: com.google.gson.JsonObject): Response<Void>

    /** Names the caller's team and makes the caller its owner: {"name": ...}. */
    @POST("api/v1/team/")
    suspend fun createTeam(@Body body: com.google.gson.JsonObject): Response<com.google.gson.JsonObject>

    /**
     * Sends no body. enableNewCrypto below shares the new-crypto path and takes a JSON object the
     * caller builds.
     */
    @POST("api/v1/account/new-crypto/code/")
    suspend fun requestNewCryptoCode(): Response<Void>

    @POST("api/v1/account/new-crypto/")
    suspend fun enableNewCrypto(@Body body: com.google.gson.JsonObject): Response<Void>
}
