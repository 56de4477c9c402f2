/*
 * Drives the account profile screen: it turns each account status from the view model into the
 * subscription section's views, wires the screen's rows and buttons to that view model, and
 * carries out the view model's callbacks by toggling views, opening other activities and showing
 * dialogs, snackbars and toasts. The view model is taken from the host activity in onCreate and
 * registers this fragment as its listener, so it must exist before onCreateView and onViewCreated
 * use it. The account-state observer, started in onViewCreated, is tied to the view's lifecycle.
 * Most view updates run inside lifecycleScope.launchWhenStarted or launchWhenCreated blocks, so
 * callbacks that arrive early wait until the fragment reaches that state. The enabled and disabled
 * colors stored by setColors are shared by every method that recolors a button.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.logout.LogoutHelper
import com.server.auditor.ssh.client.auth.MainView
import com.server.auditor.ssh.client.auth.SessionViewModel
import com.server.auditor.ssh.client.billing.BillingStateViewModel
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener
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
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.PlanNavigator
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity
import com.server.auditor.ssh.client.navigation.TwoFactorDisableArgs
import com.server.auditor.ssh.client.navigation.totp.TwoFactorEnableArgs
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.ui.base.BaseFragment
import com.server.auditor.ssh.client.utils.FeatureFlags
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.ThemeAttributes
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import kotlinx.coroutines.delay

/**
 * Besides the profile-view callbacks, the fragment also receives sync-service results through
 * SyncCallbackResultReceiver and hands each non-null bundle to the view model.
 */
class UserProfileFragment : BaseFragment(), ScriptFieldListener, SyncCallbackResultReceiver, MainView {
    /**
     * Set in onCreate; touching it earlier throws UninitializedPropertyAccessException, and every
     * click listener and callback below goes through it.
     */
    private lateinit var presenter: SessionViewModel
    /**
     * Only the logout confirmation creates this dialog; hideProgressDialog and onDestroy dismiss
     * it, and both use a null-safe call for the case where logout was never confirmed.
     */
    private var progressDialog: ProgressDialogBuilder? = null
    /**
     * Holds a color resource id rather than a color value, since each use passes it to
     * ContextCompat.getColor; it stays 0 until setColors runs.
     */
    private var enabledColor: Int = 0
    /**
     * Color resource id for disabled buttons and rows, resolved the same way and also 0 until
     * setColors runs.
     */
    private var disabledColor: Int = 0
    /**
     * Takes the return value of PlanNavigator.showTrialExpiredScreen, so the team owner and team
     * member views open the trial-expired screen once per fragment instance after it returns true;
     * a false result lets the next state try again.
     */
    private var isTrialExpiredShown: Boolean = false
    /**
     * Read only when the password-change success message is built, to choose between passphrase
     * and password wording.
     */
    private val isSSOConnectedRepository: LocalSettingsRepository =
        LocalSettingsRepository(AppSettings.getInstance())

    /**
     * Launches screens whose result is ignored: the cloud import screens from openHelp and
     * openSettings, and the unsynced-logout screen from clearSession.
     */
    private var plainResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result of these screens is not used.
        }

    /**
     * Started by disableButtons; only RESULT_OK shows the email-changed snackbar, and a cancelled
     * flow shows nothing.
     */
    private val emailChangeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                showSuccessfullyChangedEmail()
            }
        }

    /**
     * Started by hideProgress; only RESULT_OK shows the password-changed snackbar.
     */
    private val passwordChangeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                showSuccessfullyChangedPassword()
            }
        }

    /**
     * Started through launchTwoFactorIntent; it compares the result with the two custom codes of
     * RequireTwoFactorAuthActivity, and any other code, such as a cancel, shows no message.
     */
    private val twoFactorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                RequireTwoFactorAuthActivity.resultCodeTwoFactorEnabled -> showTwoFactorEnabledSuccessfullyMessage()
                RequireTwoFactorAuthActivity.resultCodeTwoFactorDisabled -> showTwoFactorDisabledSuccessfullyMessage()
            }
        }

    /**
     * Every emission first queues hideTeamUI, so the team-owner layout is hidden unless the guest
     * branch shows it again. The show* methods wait in coroutines for the right lifecycle state,
     * while the private helpers called straight from here change the views at once; with a
     * view-lifecycle observer the view already exists when this runs.
     */
    private val accountObserver = Observer<AccountStatus> {
        hideTeamUI()
        when (it) {
            is ProfileState -> {
                // A plain profile state leaves the section with an indeterminate spinner and the
                // buy layout hidden until a later state replaces it.
                showSubscriptionInfoLoadingUI()
            }
            is NoHeaderState -> {
            }
            is PremiumAccountState -> {
                // The spinner is set right away and cleared again by showPremiumUI once its
                // coroutine runs.
                showSubscriptionInfoLoadingUI()
                showPremiumUI(it)
            }
            is TeamTrialAccountState -> {
                // For a team trial the spinner is switched on and straight back off, and the main
                // subscription section is hidden so only the team trial block stays visible.
                showSubscriptionInfoLoadingUI()
                showTeamTrialUI(it)
                hideSubscriptionInfoLoadingUI()
                updateSubscriptionInfoSectionVisibility(false)
            }
            is ExpiredAccountState -> {
                // An expired account reuses the trial layout with its remaining time, which
                // updateExpiryBanner turns into the expired text once daysLeft is negative.
                showSubscriptionInfoLoadingUI()
                showTrialUI(
                    it.isSyncDisabled,
                    it.daysLeft,
                    it.hoursLeft,
                    it.minutesLeft,
                    it.progress
                )

                // An empty team name keeps the trial title and the subscribe and restore views; a
                // non-empty one queues these two calls after showTrialUI, so the team title
                // replaces the trial title and the buy views are hidden again.
                if (it.teamName.isNotEmpty()) {
                    showTeamName(it.teamName)
                    hideSubscribeButtons()
                }
            }
            is TeamState -> {
                // The team trial block is shown next to the premium info only when the flag is on.
                val isTeamTrialEnabled = FeatureFlags().isTeamTrialEnabled()
                // A team state carries two nested states; the premium part is drawn from
                // premiumAccountState, and the team trial block only from teamTrialAccountState.
                updateSubscriptionInfoSectionVisibility(true)
                showPremiumUI(it.premiumAccountState)
                if (isTeamTrialEnabled) {
                    showTeamTrialUI(it.teamTrialAccountState)
                }
            }
            is PlainState -> {
                // A team member has no spinner phase, so the section is made visible directly
                // before the member view fills it.
                updateSubscriptionInfoSectionVisibility(true)
                showTeamMemberUI(it)
            }
            is GuestState -> {
                // The team owner view starts from the loading state, and showTeamOwnerUI then
                // clears the spinner and shows the owner layout.
                showSubscriptionInfoLoadingUI()
                showTeamOwnerUI(it)
            }
            is StudentAccountState -> {
                // Student and teacher views hide the progress bar, so no loading phase is shown
                // first.
                updateSubscriptionInfoSectionVisibility(true)
                showStudentIU(it)
            }
            is TeacherAccountState -> {
                updateSubscriptionInfoSectionVisibility(true)
                showTeacherUI(it)
            }
            is FreeLoggedState -> {
                // A free account shows the loading state first; showFreeLoggedInUI then hides the
                // bar and sets the free title.
                showSubscriptionInfoLoadingUI()
                hideTeamUI()
                showFreeLoggedInUI()
            }
        }
    }

    /**
     * Binds the sync, reload and both cloud import rows to the view model and starts observing the
     * sync-in-progress flag. It runs whenever hideBuySubscriptionViews runs; setOnClickListener
     * replaces earlier listeners, while observeSubscriptionState adds one more observer on each
     * call.
     */
    private fun setupSyncActions() {
        requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).setOnClickListener {
            presenter.onSyncNowClicked()
        }
        // The sync-in-progress value reaches the view model through applyBillingFlag, with null
        // treated as false.
        observeSubscriptionState()
        requireView().findViewById<TextView>(ViewIds.reload_button).setOnClickListener {
            presenter.onReloadAllClicked()
        }
        requireView().findViewById<TextView>(ViewIds.importAWSLinLay).setOnClickListener {
            presenter.onImportAwsClicked()
        }
        // This row's click goes to presenter.onCreate; openHelp is the method in this class that
        // starts the cloud screen with the action_do action.
        requireView().findViewById<TextView>(ViewIds.importDigitalOceanLinLay)
            .setOnClickListener {
                presenter.onCreate()
            }
    }

    /**
     * Called by the view model to supply the color resource ids used by setSyncEnabled,
     * setRefreshing, setVisible, setLoading and updateSyncButtons.
     */
    override fun setColors(enabledColor: Int, disabledColor: Int) {
        this.enabledColor = enabledColor
        this.disabledColor = disabledColor
    }

    /**
     * Waits until the fragment is started, then only acts if it is still added and its activity is
     * neither finishing nor destroyed. The start screen is opened first and the current activity
     * finished afterwards, so back navigation does not return to the profile.
     */
    override fun logout() {
        lifecycleScope.launchWhenStarted {
            if (isAdded) {
                requireActivity().let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        LogoutHelper.openStartScreen(activity)
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Fills the section for an account on trial or with an expired trial. It shows the progress
     * bar, restore and link rows, sets the trial title, wires the subscribe buttons, draws the
     * remaining time, enables the restore text and asks the view model to connect. The sync and
     * reload rows are enabled only when sync is allowed; otherwise they keep whatever state they
     * already had.
     */
    fun showTrialUI(
        syncDisabled: Boolean,
        days: Long,
        hours: Long,
        minuts: Long,
        percentage: Int
    ) {
        lifecycleScope.launchWhenStarted {
            // The team-manager line belongs to the team member view, so it is hidden here in case
            // an earlier state showed it.
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).visibility = View.GONE
            // Clears the indeterminate spinner set by showSubscriptionInfoLoadingUI so the bar can
            // show the percentage written below.
            hideSubscriptionInfoLoadingUI()
            requireView().findViewById<TextView>(ViewIds.textViewToday).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.link_to_account).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)
                .setText(R.string.premium_trial_section_title)
            showSubscribeButtonsAndListeners()
            // Sets bar progress, tint and remaining-time text, or the expired text with subscribe
            // buttons when days is negative.
            updateExpiryBanner(days, hours, minuts, percentage)
            // The restore text is enabled and colored with enabledColor, so setColors must already
            // have run.
            setLoading(true)
            presenter.connect()
            // With sync allowed, the sync and reload listeners are attached again along with
            // enabling both rows.
            if (!syncDisabled) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
                    .setOnClickListener { presenter.onSyncNowClicked() }
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setOnClickListener { presenter.onReloadAllClicked() }
            }
        }
    }

    /**
     * Replaces the section title with the team trial name format filled with the team name.
     */
    fun showTeamName(teamName: String) {
        lifecycleScope.launchWhenStarted {
            val name = getString(R.string.team_trial_subscription_name_format, teamName)
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title).text = name
        }
    }

    /**
     * Hides the buy layout, which also re-wires the sync actions, and hides the restore row.
     */
    fun hideSubscribeButtons() {
        lifecycleScope.launchWhenStarted {
            hideBuySubscriptionViews()
            requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility = View.GONE
        }
    }

    /**
     * Turns the section's progress bar back into a determinate bar. It runs without a coroutine,
     * so it needs the view to exist when called.
     */
    private fun hideSubscriptionInfoLoadingUI() {
        requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).isIndeterminate =
            false
    }

    /**
     * Tells the view model the subscribe buttons are shown and attaches the monthly and yearly
     * click handlers. It does not make the buy layout visible; showDialog does that.
     */
    private fun showSubscribeButtonsAndListeners() {
        presenter.onSubscribeButtonsShown()
        requireView().findViewById<LinearLayout>(ViewIds.monthly_subscription_button).setOnClickListener {
            presenter.onMonthlySubscriptionClicked()
        }
        requireView().findViewById<LinearLayout>(ViewIds.yearly_subscription_button).setOnClickListener {
            presenter.onYearlySubscriptionClicked()
        }

    }

    /**
     * Puts the section into its waiting state in this order: buy layout hidden, section shown,
     * progress bar spinning without a value.
     */
    private fun showSubscriptionInfoLoadingUI() {
        hideBuySubscriptionViews()
        updateSubscriptionInfoSectionVisibility(true)
        requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).isIndeterminate =
            true
    }

    /**
     * Draws how long the subscription has left. For days 5 and percentage 40 the bar is set to 40
     * out of 100, tinted with the accent color, and both labels read the days format with 5. For
     * days -1 the labels turn to the expired text in red, the spinner stops and the subscribe
     * buttons are wired, while the bar's progress is left as it was.
     */
    private fun updateExpiryBanner(days: Long, hours: Long, minuts: Long, percentage: Int) {
        if (days >= 0) {
            val remainingTimeText = formatRemainingTime(days, hours, minuts)
            // A max of 100 makes the percentage read directly as progress; ProgressBar clamps
            // values outside 0 to 100.
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).max = 100
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).progress =
                percentage
            tintProgressBar(
                requireView().findViewById(ViewIds.subscription_progress_bar),
                days
            )
            // The expired branch paints this label red, so the theme color is set again here for a
            // later state that is not expired.
            requireView().findViewById<TextView>(ViewIds.textViewToday).setTextColor(
                ThemeAttributes.getColor(
                    context,
                    R.attr.clickableLayoutDescriptionColor
                )
            )
            requireView().findViewById<TextView>(ViewIds.textViewToday)
                .text = remainingTimeText
            // The team renewal label gets the same text so the team layout agrees with the main
            // label.
            requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title).text =
                remainingTimeText
        } else {
            requireView().findViewById<TextView>(ViewIds.textViewToday)
                .setTextColor(Color.RED)
            requireView().findViewById<TextView>(ViewIds.textViewToday)
                .setText(R.string.expired)
            requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title)
                .setText(R.string.expired)
            // The expired case has no percentage to show, so the spinner is stopped and purchase
            // options are offered instead.
            hideSubscriptionInfoLoadingUI()
            showSubscribeButtonsAndListeners()
        }
    }

    /**
     * Paints every child of the sync row and the reload and cloud import texts with the disabled
     * color, then attaches their click handlers and enables reload. Each child of sync_now_layout
     * must be a TextView, or the cast throws. Later calls to setSyncEnabled and setRefreshing
     * recolor these views.
     */
    private fun updateSyncButtons() {
        val buttonCount =
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).childCount
        // An empty sync row skips the loop; (0 until 0) would be empty anyway, so the check only
        // avoids building the range.
        if (buttonCount > 0) {
            (0 until buttonCount).forEach { index ->
                val view = requireView().findViewById<LinearLayout>(
                    ViewIds.sync_now_layout
                ).getChildAt(index)

                (view as TextView).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        disabledColor
                    )
                )
            }
        }
        // The listeners set here point to the same view model methods that setupSyncActions binds.
        requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
            .setOnClickListener { presenter.onSyncNowClicked() }
        requireView().findViewById<TextView>(ViewIds.reload_button)
            .isEnabled = true
        requireView().findViewById<TextView>(ViewIds.reload_button)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    disabledColor
                )
            )
        requireView().findViewById<TextView>(ViewIds.reload_button)
            .setOnClickListener { presenter.onReloadAllClicked() }
        requireView().findViewById<TextView>(ViewIds.importAWSLinLay)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    disabledColor
                )
            )
        requireView().findViewById<TextView>(ViewIds.importAWSLinLay)
            .setOnClickListener { presenter.onImportAwsClicked() }
        requireView().findViewById<TextView>(ViewIds.importDigitalOceanLinLay)
            .setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    disabledColor
                )
            )
        requireView().findViewById<TextView>(ViewIds.importDigitalOceanLinLay)
            .setOnClickListener { presenter.onCreate() }
    }

    /**
     * Fills the section for a premium account. It uses launchWhenCreated, while the observer that
     * calls it only fires once the view lifecycle has started, so the view exists. The expiry
     * banner, restore enabling and connect request run whether sync is disabled or not.
     */
    fun showPremiumUI(account: PremiumAccountState) {
        lifecycleScope.launchWhenCreated {
            hideBuySubscriptionViews()
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).visibility = View.GONE
            hideSubscriptionInfoLoadingUI()
            requireView().findViewById<TextView>(ViewIds.textViewToday).visibility = View.VISIBLE
            // Restore and account-link rows are shown for premium, unlike the student and teacher
            // views, which hide both.
            requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.link_to_account).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)
                .setText(R.string.premium_subscription_section_title)
            // When sync is disabled only the buy layout is hidden again, and the sync and reload
            // rows are not touched.
            if (account.isSyncDisabled) {
                hideBuySubscriptionViews()
            } else {
                showSubscribeButtonsAndListeners()
                // updateSyncButtons colors the rows as disabled, and the lines after it enable the
                // sync row and reload text and attach their listeners.
                updateSyncButtons()

                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
                    .setOnClickListener { presenter.onSyncNowClicked() }
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setOnClickListener { presenter.onReloadAllClicked() }
            }

            // Runs in both branches, so an expired premium account gets its subscribe buttons
            // wired even when sync is disabled.
            updateExpiryBanner(
                account.daysLeft,
                account.hoursLeft, account.minutesLeft, account.progress
            )
            setLoading(true)
            presenter.connect()
        }
    }

    /**
     * Fills the section for a student plan. The progress bar, restore row and account link are
     * hidden, and the label reads either an active message or the expired sentence. Only the
     * expired case shows restore and wires the subscribe buttons.
     */
    fun showStudentIU(account: StudentAccountState) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).visibility = View.GONE
            hideSubscriptionInfoLoadingUI()
            requireView().findViewById<TextView>(ViewIds.textViewToday).visibility = View.VISIBLE
            // The label color is reset because an earlier expired state may have painted it red.
            requireView().findViewById<TextView>(ViewIds.textViewToday).setTextColor(
                ThemeAttributes.getColor(
                    context,
                    R.attr.clickableLayoutDescriptionColor
                )
            )
            requireView().findViewById<TextView>(ViewIds.restore_subscription)
                .setVisibility(View.GONE)
            requireView().findViewById<TextView>(ViewIds.link_to_account).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)
                .setText(R.string.premium_student_section_title)
            hideBuySubscriptionViews()
            // A daysLeft of 0 still counts as active; only negative values take the expired
            // branch.
            if (account.daysLeft >= 0) {
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .setText(R.string.student_subscription_active)
            } else {
                // The expired sentence joins two strings with a space, and only the second is red.
                // If the first string is 20 characters long, indexBeforeExpired is 21 and the red
                // span covers 21 to the end of the text. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span
                // from growing if text is added at either edge.
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(getString(R.string.student_subscription_has_expired))
                    .append(" ")
                val indexBeforeExpired = spannableStringBuilder.length
                spannableStringBuilder.append(getString(R.string.has_expired))
                val redColorSpan = ForegroundColorSpan(Color.RED)
                spannableStringBuilder.setSpan(
                    redColorSpan,
                    indexBeforeExpired,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .setText(spannableStringBuilder)
                hideSubscriptionInfoLoadingUI()
                requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility =
                    View.VISIBLE
                showSubscribeButtonsAndListeners()
            }
            // Like the other account views, it enables the restore text and asks the view model to
            // connect after the labels are set.
            setLoading(true)
            presenter.connect()
            // Sync and reload are enabled and re-bound only when sync is allowed.
            if (!account.isSyncDisabled) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled =
                    true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
                    .setOnClickListener { presenter.onSyncNowClicked() }
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setOnClickListener { presenter.onReloadAllClicked() }
            }
        }
    }

    /**
     * Works like showStudentIU for a teacher plan: same hidden rows and red-suffix expired
     * sentence, with the teacher title and teacher messages.
     */
    fun showTeacherUI(account: TeacherAccountState) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).visibility = View.GONE
            hideSubscriptionInfoLoadingUI()
            requireView().findViewById<TextView>(ViewIds.textViewToday).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.textViewToday).setTextColor(
                ThemeAttributes.getColor(
                    context,
                    R.attr.clickableLayoutDescriptionColor
                )
            )
            requireView().findViewById<TextView>(ViewIds.restore_subscription)
                .setVisibility(View.GONE)
            requireView().findViewById<TextView>(ViewIds.link_to_account).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)
                .setText(R.string.premium_teacher_section_title)
            hideBuySubscriptionViews()
            // daysLeft 0 counts as active here as well.
            if (account.daysLeft >= 0) {
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .setText(R.string.teacher_subscription_active)
            } else {
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(getString(R.string.teacher_subscription_has_expired))
                    .append(" ")
                // The red span starts right after the space that follows the teacher expiry string
                // and runs to the end.
                val indexBeforeExpired = spannableStringBuilder.length
                spannableStringBuilder.append(getString(R.string.has_expired))
                val redColorSpan = ForegroundColorSpan(Color.RED)
                spannableStringBuilder.setSpan(
                    redColorSpan,
                    indexBeforeExpired,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .setText(spannableStringBuilder)
                hideSubscriptionInfoLoadingUI()
                requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility =
                    View.VISIBLE
                showSubscribeButtonsAndListeners()
            }
            setLoading(true)
            presenter.connect()
            // Without this block a sync-disabled teacher account keeps the sync and reload rows as
            // they were.
            if (!account.isSyncDisabled) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled =
                    true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
                    .setOnClickListener { presenter.onSyncNowClicked() }
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setOnClickListener { presenter.onReloadAllClicked() }
            }
        }
    }

    /**
     * Colors a progress bar by urgency: under 4 remaining days, including negative values, it
     * takes the palette red; otherwise it takes the theme accent. For example 3 gives red and 4
     * gives the accent color.
     */
    private fun tintProgressBar(progressBar: ProgressBar, remainingDays: Long) {
        val billingRedColor =
            ContextCompat.getColor(requireContext(), R.color.palette_red)

        val selectedColorAccent = ThemeAttributes.getColor(
            requireContext(), R.attr.colorAccent
        )
        progressBar.progressTintList = if (remainingDays < 4) {
            ColorStateList.valueOf(billingRedColor)
        } else {
            ColorStateList.valueOf(selectedColorAccent)
        }
    }

    /**
     * Picks the largest unit that applies. Days 3 gives the days format with 3, days 1 gives the
     * one-day text whatever the hours, days 0 with hours 5 gives the hours format with 5, and days
     * 0, hours 0 and minuts 0 or 1 both fall through to the one-minute text. Any negative days
     * value gives the expired text.
     */
    private fun formatRemainingTime(days: Long, hours: Long, minuts: Long): String {
        return if (days >= 0) {
            when {
                days > 1 -> getString(R.string.days_before_expiry, days)
                days == 1L -> getString(R.string.one_day_before_expiry)
                hours > 1 -> getString(R.string.hours_before_expiry, hours)
                hours == 1L -> getString(R.string.one_hour_before_expiry)
                minuts > 1 -> getString(R.string.minutes_before_expiry, minuts)
                else -> getString(R.string.one_minute_before_expiry)
            }
        } else {
            getString(R.string.expired)
        }
    }

    /**
     * Fills the section for a team owner: it shows the owner layout, hides the today, restore and
     * link rows, and uses the team name format as title. It draws its own renewal text instead of
     * using formatRemainingTime, connects, enables sync when allowed, and opens the trial-expired
     * screen once when the plan has run out.
     */
    fun showTeamOwnerUI(account: GuestState) {
        lifecycleScope.launchWhenStarted {
            hideBuySubscriptionViews()
            // The bar is made indeterminate and then made determinate again by
            // hideSubscriptionInfoLoadingUI a few lines below.
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).isIndeterminate =
                true
            requireView().findViewById<TextView>(ViewIds.textViewToday).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.link_to_account).visibility = View.GONE
            hideSubscriptionInfoLoadingUI()
            val teamName = getString(R.string.team_subscription_name_format, account.teamName)
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.manager_user_layout).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title).setText(teamName)
            if (account.daysLeft >= 0) {
                // The text starts as the hours format; hoursLeft 0 makes totalHours 1 and switches
                // to the one-hour text, and daysLeft above 1 overrides both with the days format.
                // So daysLeft 1 with hoursLeft 30 reads as 30 hours, and daysLeft 4 reads as 4
                // days.
                val totalHours = account.hoursLeft + 1
                var subscriptionRenewalText =
                    getString(R.string.hours_before_expiry, account.hoursLeft)
                if (totalHours == 1L) {
                    subscriptionRenewalText = getString(R.string.one_hour_before_expiry)
                }
                if (account.daysLeft > 1) {
                    subscriptionRenewalText =
                        getString(R.string.days_before_expiry, account.daysLeft)
                }
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).max = 100
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).progress =
                    account.progress
                // The tint uses the same under-4-days rule as the other bars.
                tintProgressBar(
                    requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar),
                    account.daysLeft
                )
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .text = subscriptionRenewalText
                requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title).text =
                    subscriptionRenewalText
            } else {
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .setTextColor(Color.RED)
                requireView().findViewById<TextView>(ViewIds.textViewToday)
                    .setText(R.string.expired)
                requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title)
                    .setText(R.string.expired)
                hideSubscriptionInfoLoadingUI()
                showSubscribeButtonsAndListeners()
            }
            // Unlike the premium and trial views, this one does not enable the restore text before
            // connecting.
            presenter.connect()
            if (!account.isSyncDisabled) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled =
                    true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
                    .setOnClickListener { presenter.onSyncNowClicked() }
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setOnClickListener { presenter.onReloadAllClicked() }
            }
            // Needs a negative daysLeft, an attached activity and no earlier successful display;
            // the guard keeps repeated owner states from opening the screen again.
            if (account.daysLeft < 0 && activity != null && !isTrialExpiredShown) {
                isTrialExpiredShown =
                    PlanNavigator.showTrialExpiredScreen(
                        requireActivity(),
                        AppSettings.getInstance().insensitiveKeyValueRepository
                    )
            }
        }
    }

    /**
     * Fills the team trial block with the team name title, remaining time and a tinted determinate
     * bar, then makes the block visible. A daysLeft of exactly -1 switches it to the expired form;
     * other negative values only get the expired text from formatRemainingTime.
     */
    fun showTeamTrialUI(account: TeamTrialAccountState) {
        lifecycleScope.launchWhenStarted {
            val teamName = getString(R.string.team_trial_subscription_name_format, account.teamName)
            requireView().findViewById<AppCompatTextView>(ViewIds.team_trial_title).setText(teamName)
            requireView().findViewById<TextView>(ViewIds.team_trial_subscription_renewal_info_title)
                .setText(formatRemainingTime(account.daysLeft, account.hoursLeft, account.minutesLeft))
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription).isIndeterminate =
                false
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription).max =
                100
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription).progress =
                account.progress
            tintProgressBar(
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription),
                account.daysLeft
            )

            // The expired form fills the bar, shows the suspended-access message with the purchase
            // date, removes the button icon and points the button at the expired manage-plan
            // handler, replacing the listener set in onViewCreated.
            if (account.daysLeft == -1L) {
                val purchaseDate = account.purchaseDate
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription).setProgress(100)
                requireView().findViewById<TextView>(ViewIds.team_trial_subscription_renewal_info_title).text = getString(R.string.team_trial_account_screen_expired_title)
                requireView().findViewById<MaterialTextView>(ViewIds.team_trial_billing_info).text = getString(R.string.team_trial_suspended_access_info, purchaseDate)
                requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)
                    .setText(getString(R.string.team_trial_manage_plan_button_title_expired))
                requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)
                    .setIcon(null)
                requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)
                    .setOnClickListener { presenter.onTeamTrialExpiredManagePlanClicked() }
            }

            // Made visible last, after every label and the bar are filled.
            requireView().findViewById<ConstraintLayout>(ViewIds.team_trial_info_layout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Hides the team owner layout; the account observer queues this first on every state.
     */
    fun hideTeamUI() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ConstraintLayout>(ViewIds.manager_user_layout).visibility =
                View.GONE
        }
    }

    /**
     * Fills the section for a free account: subscribe buttons wired, spinner stopped, a fixed
     * title, progress bar hidden, and sync and reload enabled after updateSyncButtons colors them.
     */
    fun showFreeLoggedInUI() {
        lifecycleScope.launchWhenStarted {
            showSubscribeButtonsAndListeners()
            hideSubscriptionInfoLoadingUI()
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title).text = "Free"
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.GONE
            updateSyncButtons()

            // These lines re-enable sync and reload after updateSyncButtons painted them with the
            // disabled color.
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled = true
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)
                .setOnClickListener { presenter.onSyncNowClicked() }
            requireView().findViewById<TextView>(ViewIds.reload_button)
                .isEnabled = true
            requireView().findViewById<TextView>(ViewIds.reload_button)
                .setOnClickListener { presenter.onReloadAllClicked() }
        }
    }

    /**
     * Fills the section for a team member: no buy layout, no progress bar, no owner layout, and a
     * line naming the team owner. It opens the trial-expired screen once when daysLeft is
     * negative, then sets the titles and asks the view model to connect.
     */
    fun showTeamMemberUI(account: PlainState) {
        lifecycleScope.launchWhenStarted {
            hideBuySubscriptionViews()
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).isIndeterminate =
                true
            requireView().findViewById<TextView>(ViewIds.textViewToday).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.restore_subscription).visibility = View.GONE
            hideSubscriptionInfoLoadingUI()
            val teamName = getString(R.string.team_subscription_name_format, account.teamName)
            // The owner line uses a format string filled with account.teamOwner.
            val teamOwnerName = getString(R.string.team_manager_info_format, account.teamOwner)
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.manager_user_layout).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).visibility = View.VISIBLE
            // Uses the same once-only guard as showTeamOwnerUI, sharing isTrialExpiredShown with
            // it.
            if (account.daysLeft < 0 && activity != null && !isTrialExpiredShown) {
                isTrialExpiredShown =
                    PlanNavigator.showTrialExpiredScreen(
                        requireActivity(),
                        AppSettings.getInstance().insensitiveKeyValueRepository
                    )
            }
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title).text = teamName
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info).text = teamOwnerName
            presenter.connect()
        }
    }

    /**
     * Opens the trial-expired screen whenever the view model calls it, without checking
     * isTrialExpiredShown, and skips it when no activity is attached.
     */
    override fun showSuccess() {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                PlanNavigator.showTrialExpiredScreen(
                    it,
                    AppSettings.getInstance().insensitiveKeyValueRepository
                )
            }
        }
    }

    /**
     * Sends the cloud import analytics event for the provider named in the call, then opens
     * CloudServersActivity with the action_do action through the launcher whose result is ignored.
     */
    override fun openHelp() {
        AnalyticsTracker.getInstance().sendCloudImportEvent(AnalyticsEvents.CloudProvider.DIGITAL_OCEAN)
        Intent(context, CloudServersActivity::class.java).let {
            it.action = "action_do"
            plainResultLauncher.launch(it)
        }
    }

    /**
     * Same as openHelp for the provider given here, with the action_aws action.
     */
    override fun openSettings() {
        AnalyticsTracker.getInstance().sendCloudImportEvent(AnalyticsEvents.CloudProvider.AWS)
        Intent(context, CloudServersActivity::class.java).let {
            it.action = "action_aws"
            plainResultLauncher.launch(it)
        }
    }

    /**
     * Disables the verify-email row for 10000 ms, ten seconds, then enables it again. If the
     * fragment drops below STARTED during the wait, re-enabling waits until it is started again,
     * and it is dropped if the fragment is destroyed. The row is set to enabled even when
     * hideDialog disabled it for a verified address.
     */
    override fun showRetry() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout).isEnabled = false
            val disableEmailClickablePpliedTimeInThousandMilliseconds = 10000L
            delay(disableEmailClickablePpliedTimeInThousandMilliseconds)
            requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout).isEnabled =
                true
        }
    }

    /**
     * Hides the buy layout and then re-binds the sync, reload and import rows through
     * setupSyncActions, so every path that hides the buy layout also re-wires those rows.
     */
    private fun hideBuySubscriptionViews() {
        requireView().findViewById<ConstraintLayout>(ViewIds.buy_subscription_layout)
            .visibility =
            View.GONE
        setupSyncActions()
    }

    /**
     * Hides the buy layout without re-binding the sync actions, once the fragment is created.
     */
    override fun hideKeyboard() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<ConstraintLayout>(ViewIds.buy_subscription_layout)
                .visibility =
                View.GONE
        }
    }

    /**
     * Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and added
     * again by the next onViewCreated; LiveData then delivers the latest account status to the new
     * view.
     */
    private fun observeAccountState() {
        presenter.getUserAccount().observe(viewLifecycleOwner, accountObserver)
    }

    /**
     * Shows or hides the whole subscription info block once the fragment is created.
     */
    fun updateSubscriptionInfoSectionVisibility(show: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.subscription_info_layout)
                .setVisibility(
                    if (show) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                )
        }
    }

    /**
     * Hides the change-password button; showEmptyView shows it again.
     */
    override fun openPurchaseScreen() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextView>(ViewIds.buttonChangePassword).visibility =
                View.GONE
        }
    }

    /**
     * Enables or disables the sync row and colors its label with the matching color resource. The
     * label lookup is checked for null first, so a layout without that view only gets the enabled
     * flag changed.
     */
    override fun setSyncEnabled(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout).isEnabled = enabled

            if (requireView().findViewById<View>(ViewIds.sync_now_text_view) != null) {
                if (enabled) {
                    requireView().findViewById<TextView>(ViewIds.sync_now_text_view)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                enabledColor
                            )
                        )
                } else {
                    requireView().findViewById<TextView>(ViewIds.sync_now_text_view)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                disabledColor
                            )
                        )
                }
            }
        }
    }

    /**
     * Writes the last sync time straight into its label with no coroutine, so it needs the view to
     * exist.
     */
    override fun showMessage(syncDate: String) {
        requireView().findViewById<TextView>(ViewIds.syncTimeTextView).text = syncDate
    }

    /**
     * Shows the already-purchased snackbar once the fragment is created, and does nothing if there
     * is no view at that moment.
     */
    override fun showActiveSubscription() {
        lifecycleScope.launchWhenCreated {
            view?.let {
                val context = requireContext()
                SnackbarHelper.info(
                    context,
                    it,
                    getString(R.string.subscription_purchased_already),
                    0
                ).show()
            }
        }
    }

    /**
     * Shows the no-subscription-found snackbar at once if the view exists; without a view nothing
     * is shown.
     */
    override fun enableButtons() {
        view?.let {
            val context = requireContext()
            SnackbarHelper.info(
                context,
                it,
                getString(R.string.no_subscription_found_snackbar),
                0
            ).show()
        }
    }

    /**
     * Shows the restored message with SnackbarHelper.make instead of info, reading the string
     * through the host activity, so it needs an attached activity when a view exists.
     */
    fun showSubscriptionRestoredSnackBar() {
        view?.let {
            val context = requireContext()
            SnackbarHelper.make(
                context,
                it,
                requireActivity().getString(R.string.subscription_restored_message),
                0
            ).show()
        }
    }

    /**
     * Enables or disables the reload text and gives it the enabled or disabled color from
     * setColors.
     */
    override fun setRefreshing(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(ViewIds.reload_button).isEnabled = enabled
            if (enabled) {
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            enabledColor
                        )
                    )
            } else {
                requireView().findViewById<TextView>(ViewIds.reload_button)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            disabledColor
                        )
                    )
            }
        }
    }

    /**
     * Enables or disables the logout button and colors it to match.
     */
    override fun setVisible(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(ViewIds.buttonLogout).isEnabled = enabled
            if (enabled) {
                requireView().findViewById<TextView>(ViewIds.buttonLogout)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            enabledColor
                        )
                    )
            } else {
                requireView().findViewById<TextView>(ViewIds.buttonLogout)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            disabledColor
                        )
                    )
            }
        }
    }

    /**
     * Runs without a coroutine and is called from inside the account views' coroutines. It enables
     * or disables the restore text and colors it, so the view must exist and setColors must have
     * run.
     */
    override fun setLoading(enabled: Boolean) {
        requireView().findViewById<TextView>(ViewIds.restore_subscription).isEnabled = enabled
        if (enabled) {
            requireView().findViewById<TextView>(ViewIds.restore_subscription).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    enabledColor
                )
            )
        } else {
            requireView().findViewById<TextView>(ViewIds.restore_subscription).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    disabledColor
                )
            )
        }
    }

    /**
     * Handles both buttons of the reload dialog. Cancel re-enables reload and sync. OK first
     * reports a checked box and then confirms the reload with the checkbox value. Any other button
     * only closes the dialog, which is cancelled and dismissed in every case.
     */
    private fun onReloadDialogClick(layout: CheckBox, dialogInterface: DialogInterface, i: Int) {
        when (i) {
            DialogInterface.BUTTON_NEGATIVE -> {
                setRefreshing(true)
                setSyncEnabled(true)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                if (layout.isChecked) {
                    presenter.onReloadCheckboxChecked()
                }
                presenter.onReloadConfirmed(layout.isChecked)
            }
        }
        dialogInterface.cancel()
        dialogInterface.dismiss()
    }

    /**
     * Only an explicit true hides the buy layout; null and false leave it unchanged.
     */
    private fun onPurchaseStateChanged(isVisible: Boolean?) {
        if (isVisible == true) {
            hideBuySubscriptionViews()
        }
    }

    /**
     * Receives the sync-in-progress value from observeSubscriptionState and passes it on, turning
     * null into false.
     */
    private fun applyBillingFlag(isVisible: Boolean?) {
        presenter.onBillingFlagChanged(isVisible ?: false)
    }

    /**
     * Opens the email change flow in FragmentNavigationContainerActivity with the
     * changeEmailFeature action; emailChangeLauncher reports a successful result.
     */
    override fun disableButtons() {
        lifecycleScope.launchWhenCreated {
            Intent(requireActivity(), FragmentNavigationContainerActivity::class.java).apply {
                action = "changeEmailFeature"
                emailChangeLauncher.launch(this)
            }
        }
    }

    /**
     * Opens the password change flow with the changePasswordFeature action; passwordChangeLauncher
     * reports a successful result.
     */
    override fun hideProgress() {
        lifecycleScope.launchWhenStarted {
            Intent(requireActivity(), FragmentNavigationContainerActivity::class.java).apply {
                action = "changePasswordFeature"
                passwordChangeLauncher.launch(this)
            }
        }
    }

    /**
     * Puts the given text on the change-password button once the fragment is created.
     */
    override fun showError(title: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextView>(ViewIds.buttonChangePassword).text = title
        }
    }

    /**
     * The e-mail row shows the account's state as the server last reported it: disabled once the
     * address is verified, so no new verification e-mail can be requested from it.
     */
    override fun hideDialog() {
        // A missing key reads as false, so the row shows not verified and stays clickable.
        val verified = AppSettings.getInstance().insensitiveKeyValueRepository.getBoolean("email_confirmed", false)
        requireView().findViewById<TextView>(ViewIds.verifyEmail).setText(if (verified) R.string.verified else R.string.not_verified)
        // Disabling the row blocks new verification requests; showRetry re-enables it after its
        // wait regardless of this flag.
        requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout).isEnabled = !verified
    }

    /**
     * Refreshes the email verification row the same way as hideDialog.
     */
    override fun restartApp() = hideDialog()

    /**
     * Closes the logout progress dialog once the fragment is started, if one was created.
     */
    fun hideProgressDialog() {
        lifecycleScope.launchWhenStarted {
            progressDialog?.dismiss()
        }
    }

    /**
     * Asks whether to send a verification email. Yes requests it through the sync service helper
     * and No only closes the dialog.
     */
    override fun showInfo() {
        AlertDialog.Builder(activity).run {
            setTitle(R.string.email_verification)
                .setMessage(R.string.send_email_dialog_message)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    onSendVerificationEmailClick(dialog, which)
                }
                .setNegativeButton(R.string.no) { dialog, which ->
                    onDismissVerificationEmailClick(dialog, which)
                }
            create().show()
        }
    }

    /**
     * The view model comes from the host activity's ViewModelProvider, so fragments of the same
     * activity share one instance. The fragment registers as its listener before the view model's
     * onResume runs, so callbacks triggered there reach this fragment; those that touch views
     * without a coroutine need the view to exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ViewModelProvider(requireActivity())
            .get(UserProfileViewModel::class.java)
        presenter.setListener(this)
        presenter.onResume()
    }

    /**
     * Observes the billing purchase state for the view's lifetime, tells the view model the view
     * is being created, and returns the profile layout wrapped by wrapInBaseLayout in the
     * scrolling background layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val billingViewModel =
            ViewModelProvider(requireActivity())
                .get(BillingStateViewModel::class.java)

        // A purchase state of true hides the buy layout through onPurchaseStateChanged.
        billingViewModel.getPurchaseState().observe(viewLifecycleOwner) {
            onPurchaseStateChanged(it)
        }
        presenter.onCreateView()
        return wrapInBaseLayout(
            inflater.inflate(R.layout.user_info_fragment, container, false),
            R.layout.base_scroll_fragment_with_bg,
            R.dimen.layout_util_no_top_margin
        )
    }

    /**
     * The progress dialog is closed before the fragment is destroyed so it does not outlive its
     * screen.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Each time the screen returns to the foreground, for example after the email or password
     * flows, the view model reloads, shows content and connects again.
     */
    override fun onResume() {
        super.onResume()
        presenter.selectAll()
        presenter.showContent()
        presenter.connect()
    }

    /**
     * Callbacks without a bundle are dropped; others go to the view model with their request code.
     */
    override fun onServiceCallback(requestCode: Int, bundle: Bundle?) {
        bundle?.let {
            presenter.onServiceCallback(requestCode, it)
        }
    }

    /**
     * Shows the buy layout once the fragment is created; the prices are filled separately by
     * showConfirmation.
     */
    override fun showDialog() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<ConstraintLayout>(ViewIds.buy_subscription_layout)
                .visibility =
                View.VISIBLE
        }
    }

    /**
     * Writes the monthly, yearly and savings texts into the buy layout directly, so the view must
     * exist.
     */
    override fun showConfirmation(monthlyPrice: String, yearlyPrice: String, saveTitle: String) {
        requireView().findViewById<TextView>(ViewIds.monthly_price_value_title)
            .text = monthlyPrice
        requireView().findViewById<TextView>(ViewIds.yearly_price_value_title)
            .text = yearlyPrice
        requireView().findViewById<TextView>(ViewIds.save_title)
            .text = saveTitle
    }

    /**
     * String resource used as the screen title.
     */
    override fun getTitleResId(): Int {
        return R.string.user_info_title
    }

    /**
     * Observes the app-wide sync-in-progress LiveData for the view's lifetime and forwards each
     * value to applyBillingFlag.
     */
    private fun observeSubscriptionState() {
        AppSettings.getInstance().syncInProgress.observe(viewLifecycleOwner) {
            applyBillingFlag(it)
        }
    }

    /**
     * Starts the trial-expired activity once the fragment is started.
     */
    override fun navigateBack() {
        lifecycleScope.launchWhenStarted {
            TermiusTrialExpiredActivity.start(requireContext())
        }
    }

    /**
     * Shows the email-changed snackbar; called from emailChangeLauncher on RESULT_OK.
     */
    fun showSuccessfullyChangedEmail() {
        lifecycleScope.launchWhenCreated {
            showSuccessSnackBar(getString(R.string.email_changed_successfully))
        }
    }

    /**
     * Single sign-on accounts get the passphrase wording and others the password wording, read
     * from the local settings repository.
     */
    fun showSuccessfullyChangedPassword() {
        lifecycleScope.launchWhenCreated {
            val message =
                if (isSSOConnectedRepository.isSsoAccount()) {
                    getString(R.string.passphrase_changed_successfully)
                } else {
                    getString(R.string.password_changed_successfully)
                }
            showSuccessSnackBar(message)
        }
    }

    /**
     * Inside apply, context is the view's own context and this is the view; with no view the
     * message is dropped.
     */
    fun showSuccessSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            view?.apply {
                val snackbar = SnackbarHelper.info(
                    context,
                    this,
                    message,
                    0
                )
                snackbar.show()
            }
        }
    }

    /**
     * Forwards to the view model's change-password handler; showEmptyView binds it to the
     * change-password button.
     */
    private fun logoutExperimental() {
        presenter.onChangePasswordClicked()
    }

    /**
     * Builds the enable arguments with the actionTwoFactorEnable action, adds the
     * plainTwoFactorAuthDestination start destination to the same bundle, and launches the
     * activity through twoFactorLauncher so the result shows the matching toast.
     */
    override fun showEnableTwoFactorScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(context, RequireTwoFactorAuthActivity::class.java)
            intent.action = "actionTwoFactorEnable"
            val bundle = TwoFactorEnableArgs.Builder(
                "actionTwoFactorEnable"
            ).build().toBundle()
            // The start destination goes into the arguments bundle, so it reaches the activity
            // with the other extras.
            bundle.putString("startDestination", "plainTwoFactorAuthDestination")
            intent.putExtras(bundle)
            launchTwoFactorIntent(intent)
        }
    }

    private fun launchTwoFactorIntent(intent: Intent) {
        twoFactorLauncher.launch(intent)
    }

    /**
     * Same as the enable screen with the disable arguments and action, started once the fragment
     * is created rather than started.
     */
    override fun showDisableTwoFactorScreen() {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(context, RequireTwoFactorAuthActivity::class.java)
            intent.action = "actionTwoFactorDisable"
            val bundle = TwoFactorDisableArgs.Builder(
                "actionTwoFactorDisable"
            ).build().toBundle()
            bundle.putString("startDestination", "plainTwoFactorAuthDestination")
            intent.putExtras(bundle)
            launchTwoFactorIntent(intent)
        }
    }

    /**
     * Sets the two-factor status line to the enabled text.
     */
    override fun dismissDialog() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(ViewIds.user_2fa_status)
                .setText(R.string.two_factor_auth_enabled)
        }
    }

    /**
     * Sets the two-factor status line to the disabled text.
     */
    override fun refreshList() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(ViewIds.user_2fa_status)
                .setText(R.string.two_factor_auth_disabled)
        }
    }

    /**
     * Called by twoFactorLauncher when the disable result code comes back.
     */
    fun showTwoFactorDisabledSuccessfullyMessage() {
        lifecycleScope.launchWhenCreated {
            val message = getString(R.string.two_factor_auth_disabled_successfully)
            showToast(message)
        }
    }

    /**
     * Called by twoFactorLauncher when the enable result code comes back.
     */
    fun showTwoFactorEnabledSuccessfullyMessage() {
        lifecycleScope.launchWhenCreated {
            val message = getString(R.string.two_factor_auth_enabled_successfully)
            showToast(message)
        }
    }

    /**
     * Shows a long toast with the fragment's context once the fragment is created.
     */
    fun showToast(message: String) {
        lifecycleScope.launchWhenCreated {
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Builds the reload confirmation dialog from a custom layout with a checkbox. Both buttons
     * share onReloadDialogClick, which tells them apart by the button code, and the checkbox is
     * captured so its state is read at click time.
     */
    override fun showNetworkError() {
        val dialogLayout = View.inflate(context, R.layout.reload_dialog_layout, null)
        val checkBox = dialogLayout.findViewById<View>(R.id.checkbox) as CheckBox
        AlertDialog.Builder(requireContext()).let {
            DialogMessageBuilder(it)
                .setCustomView(dialogLayout)
                .setPositiveButton(
                    R.string.ok
                ) { dialog, which ->
                    onReloadDialogClick(
                        checkBox,
                        dialog,
                        which
                    )
                }
                .setNegativeButton(
                    R.string.cancel
                ) { dialog, which ->
                    onReloadDialogClick(
                        checkBox,
                        dialog,
                        which
                    )
                }
                .create()
                .show()
        }
    }

    /**
     * Opens the onboarding feature promo for the given screen type once the fragment is started.
     */
    override fun showPage(screenType: Int) {
        lifecycleScope.launchWhenStarted {
            OnboardingActivity.showFeaturePromo(requireActivity(), screenType)
        }
    }

    /**
     * Opens the unsynced-logout screen with the logout action straight away, not deferred, through
     * the launcher whose result is ignored.
     */
    override fun clearSession() {
        val intent = Intent(
            activity,
            UnsyncedLogoutActivity::class.java
        )
        intent.putExtra(UnsyncedLogoutActivity.EXTRA_ACTION, UnsyncedLogoutActivity.ACTION_LOGOUT)
        plainResultLauncher.launch(intent)
    }

    /**
     * Asks the view model to connect, binds the rows that do not depend on account state, and
     * starts observing account state last. The manage-plan listener set here is replaced by
     * showTeamTrialUI for an expired team trial.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.connect()
        requireView().findViewById<LinearLayout>(ViewIds.user_2fa_layout_item).setOnClickListener { presenter.onTwoFactorClicked() }
        requireView().findViewById<TextView>(ViewIds.buttonLogout).setOnClickListener { presenter.onLogoutClicked() }
        requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout).setOnClickListener { presenter.onVerifyEmailClicked() }
        requireView().findViewById<TextView>(ViewIds.buttonChangeUsername).setOnClickListener { presenter.onChangeUsernameClicked() }
        requireView().findViewById<TextView>(ViewIds.restore_subscription).setOnClickListener { presenter.onRestoreSubscriptionClicked() }
        requireView().findViewById<TextView>(ViewIds.team_subscription_manage_link).setOnClickListener { presenter.onManageTeamSubscriptionClicked() }
        requireView().findViewById<TextView>(ViewIds.link_to_account).setOnClickListener { presenter.onLinkToAccountClicked() }
        requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button).setOnClickListener { presenter.onManageTeamPlanClicked() }
        // Observing here ties the account observer to this view instance, so the first state
        // arrives once the view lifecycle has started.
        observeAccountState()
    }

    /**
     * Opens the account management page in a browser, with the address built from a format string,
     * a fixed base and the stored API key's username. With no API key nothing happens. When there
     * is no host activity or no installed app can handle the intent, a dialog shows the address
     * instead.
     */
    override fun openAccountManagement() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(Intent.ACTION_VIEW)
            val apiKey: ApiKey? = AppSettings.getInstance().apiKey
            if (apiKey != null) {
                val url = getString(
                    R.string.billing_address_with_email,
                    "https://account.example/", apiKey.username
                )
                intent.data = Uri.parse(url)
                val hostActivity: Activity? = activity
                // resolveActivity returns null when no app handles ACTION_VIEW for this address,
                // which sends the flow to the dialog.
                if (hostActivity != null && intent.resolveActivity(hostActivity.packageManager) != null) {
                    startActivity(intent)
                } else {
                    val dialogBuilder = AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(url)
                        .setPositiveButton(android.R.string.ok, null)
                    dialogBuilder.show()
                }
            }
        }
    }

    companion object

    /**
     * OK starts logout through the sync service helper and shows a progress dialog kept in
     * progressDialog, so hideProgressDialog and onDestroy can close it. Both buttons then cancel
     * and dismiss the confirmation.
     */
    private fun onLogoutDialogClick(dialogInterface: DialogInterface, i: Int) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            App.getInstance().syncServiceHelper.startExperimentalLogout()
            val title = resources.getString(R.string.progressdialog_logout)
            progressDialog = ProgressDialogBuilder(title)
            progressDialog?.show(activity)
        }
        dialogInterface.cancel()
        dialogInterface.dismiss()
    }

    /**
     * Shows the logout confirmation; both buttons are routed to onLogoutDialogClick, which acts
     * only on the positive one.
     */
    override fun showDialogProgress() {
        val builder = AlertDialog.Builder(activity)
        DialogMessageBuilder(builder)
            .withLogoutMessage()
            .setPositiveButton(R.string.ok, ::onLogoutDialogClick)
            .setNegativeButton(R.string.cancel, ::onLogoutDialogClick)
            .create()
            .show()
    }

    /**
     * Requests a verification email through the sync service helper and closes the dialog; the
     * button code is not used.
     */
    private fun onSendVerificationEmailClick(dialogInterface: DialogInterface, i: Int) {
        App.getInstance().syncServiceHelper.requestVerifyEmail()
        dialogInterface.dismiss()
    }

    /**
     * Only closes the verification dialog.
     */
    private fun onDismissVerificationEmailClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    /**
     * Shows the change-password button once the fragment is created and binds it to
     * logoutExperimental, which forwards the click to the view model's change-password handler.
     */
    override fun showEmptyView() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextView>(ViewIds.buttonChangePassword).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.buttonChangePassword)
                .setOnClickListener { logoutExperimental() }
        }
    }
}
