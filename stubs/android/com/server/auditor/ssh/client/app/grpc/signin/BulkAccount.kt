/*
 * Stand-in for the gRPC sign-in service's account message (its service is not rebuilt): the
 * fields the app reads from a successful sign-in.
 */
package com.server.auditor.ssh.client.app.grpc.signin

class BulkAccount(
    val trial: Trial?,
    val student: Student?,
    val personalSubscription: Subscription?,
    val teamSubscription: Subscription?,
    val account: Account?,
    val team: Team?
) {
    class Trial(val isActive: Boolean, val expiresAt: String, val startedAt: String, val endedAt: String, val canceledAt: String)

    class Student(val isActive: Boolean, val expiresAt: String, val startedAt: String, val endedAt: String)

    class Period(val start: String, val end: String)

    class Subscription(
        val plan: String, val isActive: Boolean, val isAutoRenewing: Boolean, val isTrial: Boolean,
        val isCanceled: Boolean, val isPaused: Boolean, val status: String, val platform: String,
        val productId: String, val currentPeriod: Period, val startedAt: String, val createdAt: String,
        val expiresAt: String, val canceledAt: String
    )

    class FeatureToggles(val toggles: List<String>)

    class AuthorizedFeatures(
        val isSyncAuthorized: Boolean, val isSharingAuthorized: Boolean,
        val isVaultsAuthorized: Boolean, val isTeamAuthorized: Boolean
    )

    class Account(
        val userId: Int, val teamId: Int?, val isEmailConfirmed: Boolean, val isPro: Boolean,
        val isNew: Boolean, val isTeamOwner: Boolean, val isTrialUsed: Boolean,
        val featureToggles: FeatureToggles, val authorizedFeatures: AuthorizedFeatures?,
        val email: String, val userType: String, val plan: String, val name: String,
        val planType: String, val syncStatus: String, val dateJoined: String,
        val currentPeriod: Period?, val expiresAt: String, val createdAt: String,
        val accountType: String, val timezone: String, val isDeleted: Boolean
    )

    class Team(
        val id: Int, val name: String, val ownerEmail: String, val membersCount: Int,
        val isActive: Boolean, val ownerId: Int, val seatsCount: Int, val createdAt: String,
        val isTrial: Boolean, val memberEmails: List<String>
    )
}
