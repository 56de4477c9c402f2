package com.server.auditor.ssh.client.models

/**
 * What the account header and the upsell screens show: the account's plan and, for timed plans,
 * how much of the period is left (daysLeft -1 when it is over or unknown; progress in percent).
 */
abstract class AccountStatus

/** Signed in, with no user type stored yet (or one this app doesn't know). */
class ProfileState : AccountStatus()

/** Not signed in. */
class NoHeaderState : AccountStatus()

class FreeLoggedState : AccountStatus()

data class PremiumAccountState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
) : AccountStatus()

data class ExpiredAccountState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamName: String = "",
) : AccountStatus()

data class TeamTrialAccountState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamName: String,
    val membersCount: String,
) : AccountStatus()

/** A personal subscription next to a team trial. */
data class TeamState(
    val isActive: Boolean,
    val premiumAccountState: PremiumAccountState,
    val teamTrialAccountState: TeamTrialAccountState,
) : AccountStatus()

/** A team owner. */
data class GuestState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamName: String,
) : AccountStatus()

/** A team member. */
data class PlainState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val teamOwner: String,
    val teamName: String,
) : AccountStatus()

data class StudentAccountState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
) : AccountStatus()

data class TeacherAccountState(
    val isActive: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
) : AccountStatus()
