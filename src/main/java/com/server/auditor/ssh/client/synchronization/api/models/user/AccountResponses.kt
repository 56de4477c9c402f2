/*
 * Data classes that Gson fills from the nested blocks of a login's bulk account reply and from the
 * account object. Every property is nullable except those of AuthorizedFeaturesResponse, so absent
 * keys parse to null. Dates stay as the server's strings, and no parsing happens here. The
 * personal and team subscriptions have identical fields and share CurrentPeriodReponse for their
 * period bounds.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The parts of a login's bulk account data. */
data class TrialResponse(
    @SerializedName("is_active") val isActive: Boolean?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("ended_at") val endedAt: String?,
    @SerializedName("canceled_at") val canceledAt: String?
)

/**
 * Has the same keys as TrialResponse, without canceled_at.
 */
data class StudentResponse(
    @SerializedName("is_active") val isActive: Boolean?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("ended_at") val endedAt: String?
)

/**
 * The start and end of a period as the server's strings. Both subscription types and
 * AccountResponse use this type.
 */
data class CurrentPeriodReponse(
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?
)

/**
 * Same keys and types as TeamSubscriptionResponse, so either block parses the same way into its
 * own type.
 */
data class PersonalSubscriptionResponse(
    @SerializedName("plan") val plan: String?,
    @SerializedName("is_active") val isActive: Boolean?,
    @SerializedName("is_auto_renewing") val isAutoRenewing: Boolean?,
    @SerializedName("is_trial") val isTrial: Boolean?,
    @SerializedName("is_canceled") val isCanceled: Boolean?,
    @SerializedName("is_paused") val isPaused: Boolean?,
    @SerializedName("status") val status: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("product_id") val productId: String?,
    @SerializedName("current_period") val currentPeriod: CurrentPeriodReponse?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("canceled_at") val canceledAt: String?
)

/**
 * Mirrors PersonalSubscriptionResponse field for field.
 */
data class TeamSubscriptionResponse(
    @SerializedName("plan") val plan: String?,
    @SerializedName("is_active") val isActive: Boolean?,
    @SerializedName("is_auto_renewing") val isAutoRenewing: Boolean?,
    @SerializedName("is_trial") val isTrial: Boolean?,
    @SerializedName("is_canceled") val isCanceled: Boolean?,
    @SerializedName("is_paused") val isPaused: Boolean?,
    @SerializedName("status") val status: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("product_id") val productId: String?,
    @SerializedName("current_period") val currentPeriod: CurrentPeriodReponse?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("canceled_at") val canceledAt: String?
)

/**
 * Feature names as plain strings; null when the toggles key is absent.
 */
data class FeatureTogglesResponse(@SerializedName("toggles") val toggles: List<String>?)

/**
 * These properties compile to primitive booleans. A key missing from the JSON therefore reads as
 * false rather than null.
 */
data class AuthorizedFeaturesResponse(
    @SerializedName("sync") val isSyncAuthorized: Boolean,
    @SerializedName("sharing") val isSharingAuthorized: Boolean,
    @SerializedName("vaults") val isVaultsAuthorized: Boolean,
    @SerializedName("team") val isTeamAuthorized: Boolean
)

/**
 * Counts are boxed Ints, and memberEmails is null rather than empty when the key is absent.
 */
data class TeamResponse(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("owner_email") val ownerEmail: String?,
    @SerializedName("members_count") val membersCount: Int?,
    @SerializedName("is_active") val isActive: Boolean?,
    @SerializedName("owner_id") val ownerId: Int?,
    @SerializedName("seats_count") val seatsCount: Int?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("is_trial") val isTrial: Boolean?,
    @SerializedName("member_emails") val memberEmails: List<String>?
)
