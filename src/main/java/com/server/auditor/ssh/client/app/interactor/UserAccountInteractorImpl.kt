/*
 * Turns stored account data into one AccountStatus value and publishes it through LiveData,
 * rebuilding it whenever the watched keys change. Non-sensitive data comes from the key-value
 * repository, and team and sign-in data comes from the secure key-value storage. startListening
 * builds the first status on a background coroutine and only then registers the shared change
 * listener. Each later change to a watched key cancels the pending job and launches a fresh build.
 * createSpecificUserAccount picks a state type from the stored user type and fills in time-left
 * values, and some expired states also show a trial promo on the main thread.
 */
package com.server.auditor.ssh.client.app.interactor

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.models.AccountStatus
import com.server.auditor.ssh.client.models.ExpiredAccountState
import com.server.auditor.ssh.client.models.FreeLoggedState
import com.server.auditor.ssh.client.models.GuestState
import com.server.auditor.ssh.client.models.NoHeaderState
import com.server.auditor.ssh.client.models.PlainState
import com.server.auditor.ssh.client.models.PremiumAccountState
import com.server.auditor.ssh.client.models.ProfileState
import com.server.auditor.ssh.client.models.StudentAccountState
import com.server.auditor.ssh.client.models.TeacherAccountState
import com.server.auditor.ssh.client.models.TeamState
import com.server.auditor.ssh.client.models.TeamTrialAccountState
import com.server.auditor.ssh.client.utils.DateUtils
import java.text.ParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements BillingPresenter over the two stores and the app settings, and reports one UI event
 * through callback.
 */
class UserAccountInteractorImpl(
    private val userAccountRepository: InsensitiveKeyValueRepository,
    private val keyValueStorage: KeyValueStorage,
    private val termiusStorage: AppSettings,
    private val callback: BillingPresenter.Callback,
) : BillingPresenter {

    /**
     * Preference keys in the repository, then the user-type strings that createSpecificUserAccount
     * matches exactly, including case and spaces.
     */
    companion object {
        private const val KEY_PERSONAL_SUBSCRIPTION_STATUS =
            "key_account_has_personal_subscription"
        private const val KEY_USER_ACCOUNT_NOW = "key_account_now"
        private const val TRIAL_VALID_UNTIL_KEY = "key_user_account_period_until"
        private const val TRIAL_CREATED_AT_KEY = "key_user_account_period_from"
        private const val USER_TYPE_PREFERENCE_KEY = "key_account_user_type"
        private const val TEAM_TRIAL_CREATED_AT_KEY = "key_team_trial_created_at"
        private const val TEAM_TRIAL_VALID_UNTIL_KEY = "key_team_trial_valid_until"
        private const val IS_TRIAL_PROMO_SHOWED_PREFERENCE = "IS_TRIAL_PROMO_SHOWED"

        /**
         * Any stored user type not in this list, including an empty or missing one, falls through
         * to ProfileState.
         */
        private const val USER_TYPE_PREMIUM = "Premium"
        private const val USER_TYPE_PREMIUM_EXPIRED = "Premium expired"
        private const val USER_TYPE_TRIAL = "Trial"
        private const val USER_TYPE_TRIAL_EXPIRED = "Trial expired"
        private const val USER_TYPE_TEAM_TRIAL_EXPIRED = "Team Trial owner expired"
        private const val USER_TYPE_TEAM_MEMBER = "Team member"
        private const val USER_TYPE_TEAM_MEMBER_EXPIRED = "Team member expired"
        private const val USER_TYPE_TEAM_OWNER = "Team owner"
        private const val USER_TYPE_TEAM_OWNER_EXPIRED = "Team owner expired"
        private const val USER_TYPE_STUDENT_ACCOUNT = "GitHub student"
        private const val USER_TYPE_STUDENT_ACCOUNT_EXPIRED = "GitHub student expired"
        private const val USER_TYPE_TEACHER_ACCOUNT = "GitHub teacher"
        private const val USER_TYPE_TEACHER_ACCOUNT_EXPIRED = "GitHub teacher expired"
        private const val USER_TYPE_FREE = "Free"
    }

    /**
     * Starts as ProfileState, so observers get a value before the first background build posts a
     * real one.
     */
    private val accountLiveData: MutableLiveData<AccountStatus> = MutableLiveData(ProfileState())

    /**
     * The build launched last by startListening or the change listener; it is reset to null when
     * that build has posted its value.
     */
    private var job: Job? = null

    /**
     * With a SupervisorJob, one failed or cancelled build does not cancel the scope, so later
     * builds can still be launched on it.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default.plus(supervisorJob))

    /**
     * Returns the share of the period still left, as a percent from 0 to 100, not the share
     * already used.
     */
    private fun calculateTrialProgress(createdAt: String, validUntil: String): Int {
        try {
            if (createdAt.isNotEmpty()) {
                // Uses the device clock even when a stored now value exists, unlike the days,
                // hours and minutes helpers.
                val now = System.currentTimeMillis()
                val passedTime = now - DateUtils.parseToMillis(createdAt)
                val remainingTime = DateUtils.parseToMillis(validUntil) - now
                // Example: created 10 days ago and valid for 30 more days gives passedTime 10 days
                // and totalTime 40 days, so the result is 30 * 100 / 40 = 75.
                val totalTime = passedTime + remainingTime
                // totalTime minus passedTime equals remainingTime, so a period that has already
                // ended gives 0.
                return if (totalTime - passedTime > 0) {
                    (remainingTime * 100.0f / totalTime).toInt()
                } else {
                    0
                }
            }
        } catch (e: ParseException) {
            CrashReporter.INSTANCE.reportException(e)
        }

        // Reached when createdAt is empty or either date fails to parse, so a missing start date
        // reads as a full bar.
        return 100
    }

    /**
     * Returns the whole hours left in total, not the hours within the current day, or -1 when the
     * time is up or a date fails to parse.
     */
    private fun getHoursLeft(validUntil: String): Long {
        // A stored now value, when present, replaces the device clock so the count is measured
        // against that saved time.
        val now = userAccountRepository.getString(KEY_USER_ACCOUNT_NOW, "") as String
        var hoursLeft = -1L
        try {
            // Which reference time is used depends only on whether the stored now value is empty,
            // not on whether it parses.
            val remainingTime = if (now.isEmpty()) {
                DateUtils.parseToMillis(validUntil) - System.currentTimeMillis()
            } else {
                DateUtils.parseToMillis(validUntil) - DateUtils.parseToMillis(now)
            }
            if (remainingTime > 0) {
                // Example: 90,000,000 ms left is 90,000 seconds, which gives 25 hours; integer
                // division drops any partial hour.
                hoursLeft = remainingTime / 1000L / 3600L
            }
        } catch (e: ParseException) {
            CrashReporter.INSTANCE.reportException(e)
        }
        return hoursLeft
    }

    /**
     * Returns the whole minutes left in total, using the same reference time as getHoursLeft, or
     * -1 on expiry or parse failure.
     */
    private fun getMinutesLeft(validUntil: String): Long {
        val now = userAccountRepository.getString(KEY_USER_ACCOUNT_NOW, "") as String
        var minutesLeft = -1L
        try {
            val remainingTime = if (now.isEmpty()) {
                DateUtils.parseToMillis(validUntil) - System.currentTimeMillis()
            } else {
                DateUtils.parseToMillis(validUntil) - DateUtils.parseToMillis(now)
            }
            if (remainingTime > 0) {
                // Example: 90,000,000 ms left gives 1,500 minutes, not the minutes past the last
                // full hour.
                minutesLeft = remainingTime / 1000L / 60L
            }
        } catch (e: ParseException) {
            CrashReporter.INSTANCE.reportException(e)
        }
        return minutesLeft
    }

    /**
     * Returns the days left as computed by DateUtils.millisToDays, or -1 when validUntil is empty,
     * the time is up or a date fails to parse.
     */
    private fun getDaysLeft(validUntil: String): Long {
        val now = userAccountRepository.getString(KEY_USER_ACCOUNT_NOW, "") as String
        var daysLeft = -1L
        try {
            // Unlike the hours and minutes helpers, an empty end date is skipped here without
            // being parsed.
            if (validUntil.isNotEmpty()) {
                val remainingTime = if (now.isEmpty()) {
                    DateUtils.parseToMillis(validUntil) - System.currentTimeMillis()
                } else {
                    DateUtils.parseToMillis(validUntil) - DateUtils.parseToMillis(now)
                }
                if (remainingTime > 0) {
                    daysLeft = DateUtils.millisToDays(remainingTime)
                }
            }
        } catch (e: ParseException) {
            CrashReporter.INSTANCE.reportException(e)
        }
        return daysLeft
    }

    /**
     * Only these two keys, and the signed-in account's entry in the secure storage (a login or a
     * log out), trigger a rebuild. A change to the trial dates or the subscription flag alone is
     * picked up at the next change to one of these keys.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            // The third key must match the key read in createSpecificUserAccount exactly, or
            // sign-in changes will not trigger a rebuild.
            KEY_USER_ACCOUNT_NOW, USER_TYPE_PREFERENCE_KEY, "6170695F757365726E616D65" -> {
                // Cancelling first keeps at most one build referenced by job, so a newer change
                // supersedes an older build.
                job?.cancel()

                // The build runs on the Default dispatcher, which is why postValue is used rather
                // than setting the value directly.
                job = scope.launch {
                    accountLiveData.postValue(createSpecificUserAccount())
                    job = null
                }

            }
            else -> Unit
        }
    }

    /**
     * Exposes the mutable holder as read-only LiveData, so only this class can post new statuses.
     */
    override fun getAccount(): LiveData<AccountStatus> = accountLiveData

    /**
     * Must be called before any rebuilds happen; the first status is posted before the listener is
     * registered, so both stores are read once up front.
     */
    override fun startListening() {
        job = scope.launch {
            accountLiveData.postValue(createSpecificUserAccount())
            job = null
            // The same listener instance is registered on both stores, so a change in either one
            // runs the same rebuild logic.
            userAccountRepository.registerOnSharedPreferenceChangeListener(
                preferenceListener
            )
            keyValueStorage.registerOnSharedPreferenceChangeListener(preferenceListener)
        }
    }

    /**
     * Only removes the listener from both stores; a build already launched still runs and posts
     * its value.
     */
    override fun stopListening() {
        userAccountRepository.unregisterOnSharedPreferenceChangeListener(
            preferenceListener
        )
        keyValueStorage.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * Asks the callback to show the trial promo once the personal trial end date has passed and
     * the promo flag is still false.
     */
    private suspend fun handleGetTrialStatusRequest() {
        (userAccountRepository.getString(TRIAL_VALID_UNTIL_KEY, "") as String).also {
            val until = DateUtils.parseToMillisSafe(it)
            val currentTime = System.currentTimeMillis()
            // The promo flag is only read here, so this check repeats on every rebuild while the
            // flag stays false.
            if (userAccountRepository.getBoolean(
                    IS_TRIAL_PROMO_SHOWED_PREFERENCE, false
                ).not() && until <= currentTime
            ) {
                // The callback is switched to the main thread because builds run on the Default
                // dispatcher.
                withContext(Dispatchers.Main) {
                    callback.showTrialPromo()
                }
            }
        }
    }

    /**
     * Both the first build and every listener-triggered rebuild go through here, and each call
     * reads all its inputs fresh from storage.
     */
    suspend fun createSpecificUserAccount(): AccountStatus {
        val userType = userAccountRepository.getString(USER_TYPE_PREFERENCE_KEY, "")
        val hasPersonalSubscription = userAccountRepository.getBoolean(
            KEY_PERSONAL_SUBSCRIPTION_STATUS,
            false
        )

        // An empty value for this secure-storage key counts as logged out, whatever user type is
        // stored.
        val secureApUserName = keyValueStorage.getData("6170695F757365726E616D65", ByteArray(0))
        val loggedOut = secureApUserName.isEmpty()

        // Returns early so no trial dates or team data are read for a logged-out user.
        if (loggedOut) {
            return NoHeaderState()
        } else {
            // The personal trial dates are read once here and shared by every branch below that
            // shows time left.
            val trialCreatedAt = userAccountRepository.getString(
                TRIAL_CREATED_AT_KEY,
                ""
            ) ?: ""

            val trialValidUntil = userAccountRepository.getString(
                TRIAL_VALID_UNTIL_KEY,
                ""
            ) ?: ""
            // Expired branches use fixed values of -1 days, zero hours and minutes, and zero
            // progress instead of computing them from dates.
            return when (userType) {
                // A premium user's state depends on the plan type in app settings rather than on
                // the user type alone.
                USER_TYPE_PREMIUM -> buildAccountForPlan(termiusStorage.planType)
                USER_TYPE_PREMIUM_EXPIRED -> PremiumAccountState(
                    isActive = false,
                    daysLeft = -1L,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    progress = 0,
                )
                // For a trial user, a non-empty team name picks a team-trial state; otherwise an
                // ExpiredAccountState is returned with isActive set to true and live time-left
                // values.
                USER_TYPE_TRIAL -> {
                    val daysLeft = getDaysLeft(trialValidUntil)
                    val hoursLeft = getHoursLeft(trialValidUntil)
                    val minutesLeft = getMinutesLeft(trialValidUntil)
                    val progress = calculateTrialProgress(
                        trialCreatedAt,
                        trialValidUntil
                    )
                    val secureTeamName = keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0))
                    val teamName = String(secureTeamName, Charsets.UTF_8)

                    val secureMembers = keyValueStorage.getData("7465616D496E666F4D656D62657273436F756E74", ByteArray(0))
                    val membersCount = String(secureMembers, Charsets.UTF_8)

                    // The members count is passed as raw decoded text and is not parsed as a
                    // number here.
                    if (teamName.isNotEmpty()) {
                        val trialState = TeamTrialAccountState(
                            isActive = true,
                            daysLeft = daysLeft,
                            hoursLeft = hoursLeft,
                            minutesLeft = minutesLeft,
                            progress = progress,
                            teamName = teamName,
                            membersCount = membersCount,
                        )
                        // With a personal subscription, the premium part uses the team-trial
                        // dates, while the team-trial part keeps the personal trial dates computed
                        // above.
                        if (hasPersonalSubscription) {
                            val teamCreatedAt = userAccountRepository.getString(
                                TEAM_TRIAL_CREATED_AT_KEY,
                                ""
                            ) ?: ""
                            val teamValidUntel = userAccountRepository.getString(
                                TEAM_TRIAL_VALID_UNTIL_KEY,
                                ""
                            ) ?: ""
                            return TeamState(
                                isActive = true,
                                premiumAccountState = PremiumAccountState(
                                    isActive = true,
                                    daysLeft = getDaysLeft(teamValidUntel),
                                    hoursLeft = getHoursLeft(teamValidUntel),
                                    minutesLeft = getMinutesLeft(teamValidUntel),
                                    progress = calculateTrialProgress(teamCreatedAt, teamValidUntel)
                                ),
                                teamTrialAccountState = trialState
                            )
                        }
                        // Reached only when there is no personal subscription; the early return
                        // above handles that case.
                        trialState
                    } else {
                        ExpiredAccountState(
                            isActive = true,
                            daysLeft = daysLeft,
                            hoursLeft = hoursLeft,
                            minutesLeft = minutesLeft,
                            progress = progress,
                            teamName = teamName,
                        )
                    }
                }
                // Suspends until the promo check completes, which may switch to the main thread,
                // before the expired state is returned.
                USER_TYPE_TRIAL_EXPIRED -> {
                    handleGetTrialStatusRequest()
                    ExpiredAccountState(
                        isActive = false,
                        daysLeft = -1L,
                        hoursLeft = 0L,
                        minutesLeft = 0L,
                        progress = 0
                    )
                }
                // A team-trial owner whose trial expired gets the same GuestState shape as an
                // expired team owner, carrying the team name.
                USER_TYPE_TEAM_TRIAL_EXPIRED -> {
                    val teamName = String(keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0)), Charsets.UTF_8)
                    GuestState(
                        isActive = false,
                        daysLeft = -1L,
                        hoursLeft = 0L,
                        minutesLeft = 0L,
                        progress = 0,
                        teamName = teamName,
                    )
                }
                // Team members get live time left from the personal trial dates plus the team name
                // and owner from secure storage.
                USER_TYPE_TEAM_MEMBER -> {
                    val daysLeft = getDaysLeft(trialValidUntil)
                    val hoursLeft = getHoursLeft(trialValidUntil)
                    val minutesLeft = getMinutesLeft(trialValidUntil)
                    val progress = calculateTrialProgress(
                        trialCreatedAt,
                        trialValidUntil
                    )
                    val teamName = String(keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0)), Charsets.UTF_8)
                    val teamOwner = String(keyValueStorage.getData("7465616D5F696E666F5F6F776E6572", ByteArray(0)), Charsets.UTF_8)
                    PlainState(
                        isActive = true,
                        daysLeft = daysLeft,
                        hoursLeft = hoursLeft,
                        minutesLeft = minutesLeft,
                        progress = progress,
                        teamOwner = teamOwner,
                        teamName = teamName
                    )
                }
                // The team name and owner are still shown after expiry, even though all time
                // values are fixed.
                USER_TYPE_TEAM_MEMBER_EXPIRED -> {
                    val teamName = String(keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0)), Charsets.UTF_8)
                    val teamOwner = String(keyValueStorage.getData("7465616D5F696E666F5F6F776E6572", ByteArray(0)), Charsets.UTF_8)
                    PlainState(
                        isActive = false,
                        daysLeft = -1L,
                        hoursLeft = 0L,
                        minutesLeft = 0L,
                        progress = 0,
                        teamOwner = teamOwner,
                        teamName = teamName,
                    )
                }
                // Active team owners get a GuestState with the time left computed from the
                // personal trial dates.
                USER_TYPE_TEAM_OWNER -> {
                    val daysLeft = getDaysLeft(trialValidUntil)
                    val hoursLeft = getHoursLeft(trialValidUntil)
                    val minutesLeft = getMinutesLeft(trialValidUntil)
                    val progress = calculateTrialProgress(
                        trialCreatedAt,
                        trialValidUntil
                    )
                    val teamName = String(keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0)), Charsets.UTF_8)
                    GuestState(
                        isActive = true,
                        daysLeft = daysLeft,
                        hoursLeft = hoursLeft,
                        minutesLeft = minutesLeft,
                        progress = progress,
                        teamName = teamName
                    )
                }
                USER_TYPE_TEAM_OWNER_EXPIRED -> {
                    val teamName = String(keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0)), Charsets.UTF_8)
                    GuestState(
                        isActive = false,
                        daysLeft = -1L,
                        hoursLeft = 0L,
                        minutesLeft = 0L,
                        progress = 0,
                        teamName = teamName
                    )
                }
                // Active student and teacher accounts take their time left from the same personal
                // trial dates as a trial user.
                USER_TYPE_STUDENT_ACCOUNT -> {
                    val daysLeft = getDaysLeft(trialValidUntil)
                    val hoursLeft = getHoursLeft(trialValidUntil)
                    val minutesLeft = getMinutesLeft(trialValidUntil)
                    val progress = calculateTrialProgress(
                        trialCreatedAt,
                        trialValidUntil
                    )
                    StudentAccountState(
                        isActive = true,
                        daysLeft = daysLeft,
                        hoursLeft = hoursLeft,
                        minutesLeft = minutesLeft,
                        progress = progress
                    )
                }
                // Expired student and teacher accounts run the same promo check as an expired
                // trial.
                USER_TYPE_STUDENT_ACCOUNT_EXPIRED -> {
                    handleGetTrialStatusRequest()
                    StudentAccountState(
                        isActive = false,
                        daysLeft = -1L,
                        hoursLeft = 0L,
                        minutesLeft = 0L,
                        progress = 0
                    )
                }
                USER_TYPE_TEACHER_ACCOUNT -> {
                    val daysLeft = getDaysLeft(trialValidUntil)
                    val hoursLeft = getHoursLeft(trialValidUntil)
                    val minutesLeft = getMinutesLeft(trialValidUntil)
                    val progress = calculateTrialProgress(
                        trialCreatedAt,
                        trialValidUntil
                    )
                    TeacherAccountState(
                        isActive = true,
                        daysLeft = daysLeft,
                        hoursLeft = hoursLeft,
                        minutesLeft = minutesLeft,
                        progress = progress
                    )
                }
                USER_TYPE_TEACHER_ACCOUNT_EXPIRED -> {
                    handleGetTrialStatusRequest()
                    TeacherAccountState(
                        isActive = false,
                        daysLeft = -1L,
                        hoursLeft = 0L,
                        minutesLeft = 0L,
                        progress = 0
                    )
                }
                // Free users get a fixed state that carries no dates.
                USER_TYPE_FREE -> FreeLoggedState()
                "" -> ProfileState()
                else -> ProfileState()
            }
        }
    }

    /**
     * Builds the premium state from the plan string, choosing which pair of stored dates supplies
     * the time left.
     */
    private fun buildAccountForPlan(plan: String): AccountStatus {
        // This exact plan string selects a combined state; any other plan value, including an
        // empty one, gives a plain premium state.
        return if (plan == "Premium Team Trial Expired") {
            val teamName = String(keyValueStorage.getData("7465616D5F696E666F5F6E616D65", ByteArray(0)), Charsets.UTF_8)
            val membersCount = String(keyValueStorage.getData("7465616D496E666F4D656D62657273436F756E74", ByteArray(0)), Charsets.UTF_8)
            val trialCreatedAt = userAccountRepository
                .getString(TEAM_TRIAL_CREATED_AT_KEY, "") as String
            val trialValidUntil = userAccountRepository
                .getString(TEAM_TRIAL_VALID_UNTIL_KEY, "") as String
            val daysLeft = getDaysLeft(trialValidUntil)
            val hoursLeft = getHoursLeft(trialValidUntil)
            val minutesLeft = getMinutesLeft(trialValidUntil)
            val progress = calculateTrialProgress(
                trialCreatedAt,
                trialValidUntil
            )
            // The premium part is active and uses the team-trial dates, while the team-trial part
            // is inactive with -1 time values and the team-trial end date as purchaseDate.
            TeamState(
                isActive = true,
                premiumAccountState = PremiumAccountState(
                    isActive = true,
                    daysLeft = daysLeft,
                    hoursLeft = hoursLeft,
                    minutesLeft = minutesLeft,
                    progress = progress
                ),
                teamTrialAccountState = TeamTrialAccountState(
                    isActive = false,
                    daysLeft = -1L,
                    hoursLeft = -1L,
                    minutesLeft = -1L,
                    progress = 0,
                    teamName = teamName,
                    membersCount = membersCount,
                    purchaseDate = trialValidUntil
                )
            )
        } else {
            // For any other plan, the premium time left comes from the personal trial dates, the
            // same pair the trial branches use.
            val trialCreatedAt = userAccountRepository
                .getString(TRIAL_CREATED_AT_KEY, "") as String
            val trialValidUntil = userAccountRepository
                .getString(TRIAL_VALID_UNTIL_KEY, "") as String
            val daysLeft = getDaysLeft(trialValidUntil)
            val hoursLeft = getHoursLeft(trialValidUntil)
            val minutesLeft = getMinutesLeft(trialValidUntil)
            val progress = calculateTrialProgress(
                trialCreatedAt,
                trialValidUntil
            )
            PremiumAccountState(
                isActive = true,
                daysLeft = daysLeft,
                hoursLeft = hoursLeft,
                minutesLeft = minutesLeft,
                progress = progress
            )
        }
    }
}
