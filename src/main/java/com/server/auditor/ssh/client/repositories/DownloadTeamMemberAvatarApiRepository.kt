/*
 * Fetches a team member's avatar bytes through the sync REST interface on the injected network
 * dispatcher and maps every outcome to an AvatarResult, so callers never see a thrown exception. A
 * missing REST interface, a non-404 failure and any exception all end as the same Error object.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.IOException

class DownloadTeamMemberAvatarApiRepository
constructor(
    private val restApiClientFactory: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class AvatarResult {
        class Success(val avatarByteArray: ByteArray) : AvatarResult()

        object Error : AvatarResult()
        object NotFound : AvatarResult()
    }

    /**
     * @return [AvatarResult.Success] with the avatar bytes, [AvatarResult.NotFound] on a 404 response,
     * or [AvatarResult.Error] in case of any other error.
     */
    suspend fun downloadTeamMemberAvatar(teamMemberId: Int): AvatarResult {
        // With no REST interface available, no request is sent and Error is returned at once.
        val restInterface = restApiClientFactory.syncRestInterface()
            ?: return AvatarResult.Error

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestTeamMemberAvatar(teamMemberId)
            }

            val responseBody = response.body()
            // A 2xx response with a null body is not Success; its code is not 404, so it ends as
            // Error.
            if (response.isSuccessful && responseBody != null) {
                AvatarResult.Success(responseBody.bytes())
            } else if (response.code() == 404) {
                AvatarResult.NotFound
            } else {
                AvatarResult.Error
            }
        } catch (jsonException: JSONException) {
            AvatarResult.Error
        } catch (ioException: IOException) {
            AvatarResult.Error
        } catch (exception: Exception) {
            AvatarResult.Error
        }
    }
}
