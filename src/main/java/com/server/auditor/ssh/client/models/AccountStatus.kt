package com.server.auditor.ssh.client.models

/**
 * What the account header and the upsell screens show: the account's plan and, for timed plans,
 * how much of the period is left (daysLeft -1 when it is over or unknown; progress in percent).
 */
abstract class AccountStatus {
    /** Whether the plan is running; plans without a period always are. */
    open val isActive: Boolean
        get() = true

    /** A plan that has run out syncs no more. */
    open val isSyncDisabled: Boolean
        get() = !isActive
}

/** Signed in, with no user type stored yet (or one this app doesn't know). */
class ProfileState : AccountStatus()

/** Not signed in. */
class NoHeaderState : AccountStatus()

class FreeLoggedState : AccountStatus()

data class PremiumAccountState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
) : AccountStatus()

data class ExpiredAccountState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamName: String = "",
) : AccountStatus()

data class TeamTrialAccountState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamName: String,
    val membersCount: String,
    /** When the trial's access ends, as the server writes it; empty when not known. */
    val purchaseDate: String = "",
) : AccountStatus()

/** A personal subscription next to a team trial. */
data class TeamState(
    override val isActive: Boolean,
    val premiumAccountState: PremiumAccountState,
    val teamTrialAccountState: TeamTrialAccountState,
) : AccountStatus()

/** A team owner. */
data class GuestState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamName: String,
) : AccountStatus()

/** A team member. */
data class PlainState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamOwner: String,
    val teamName: String,
) : AccountStatus()

data class StudentAccountState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
) : AccountStatus()

data class TeacherAccountState(
    override val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
) : AccountStatus()
