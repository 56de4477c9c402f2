/*
 * Activity side of a Moxy MVP screen for an expired team trial. The presenter, built from the
 * premium-team extra, drives the screen through the TeamMembersView calls. The activity only shows
 * or hides views, fills the two lists, and opens dialogs, a mail app or a browser. Button taps and
 * dialog answers go straight back to the presenter, which decides what follows. When no browser or
 * mail app can be found, the presenter is told and then asks for the matching dialog.
 */
package com.server.auditor.ssh.client.navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.TeamMembersView
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.presenters.teamtrial.PremiumTeamTrialExpiredPresenter
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

/**
 * Shown once a team trial has expired: lists what the team shares (unless it is a premium team)
 * and offers to stay premium, to ask for more time or to decide later.
 */
class PremiumTeamTrialExpiredActivity : MvpAppCompatActivity(), TeamMembersView {

    /**
     * moxyPresenter keeps the presenter when the activity is re-created, so the extra is read only
     * when the presenter is first built. Without the extra, the team counts as not premium.
     */
    private val presenter by moxyPresenter {
        PremiumTeamTrialExpiredPresenter(intent.getBooleanExtra(EXTRA_PREMIUM_TEAM, false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.premium_team_trial_expired_activity)
    }

    /**
     * All visibility changes go through here. Hidden views use GONE rather than INVISIBLE, so they
     * take no room in the layout.
     */
    private fun show(id: Int, visible: Boolean) {
        findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows only the two subtitles. The lists and progress views are left in whatever state the
     * layout gives them.
     */
    override fun initViews() {
        show(R.id.groups_subtitle, true)
        show(R.id.members_subtitle, true)
    }

    /**
     * Hides both subtitles and both lists, which leaves the header and the buttons.
     */
    override fun initViewsWithoutMembersAndSharedGroups() {
        listOf(R.id.groups_subtitle, R.id.groups_list, R.id.members_subtitle, R.id.members_list).forEach { show(it, false) }
    }

    override fun applyFormattingForTextViews() {
        findViewById<TextView>(R.id.header_title).setText(R.string.premium_team_trial_expired_title)
    }

    /**
     * Each of the four buttons only forwards its tap to the presenter.
     */
    override fun initButtons() {
        findViewById<View>(R.id.stay_premium_button).setOnClickListener { presenter.onStayPremiumButtonPressed() }
        findViewById<View>(R.id.get_more_time_button).setOnClickListener { presenter.onGetMoreTimeButtonPressed() }
        findViewById<View>(R.id.decide_later_button).setOnClickListener { presenter.onDecideLaterButtonPressed() }
        findViewById<View>(R.id.account_management_button).setOnClickListener { presenter.onAccountManagementButtonPressed() }
    }

    override fun showGroupProgress() = show(R.id.groups_progress, true)

    override fun hideGroupProgress() = show(R.id.groups_progress, false)

    override fun showMembersProgress() = show(R.id.members_progress, true)

    override fun hideMembersProgress() = show(R.id.members_progress, false)

    /**
     * The groups are shown as plain text, one title per line. An empty list leaves the text empty.
     */
    override fun updateGroupsList(groups: List<SharedGroup>) {
        findViewById<TextView>(R.id.groups_list).text = groups.joinToString("\n") { it.group.title }
    }

    /**
     * Members appear one e-mail per line in a single TextView.
     */
    override fun updateMembersList(members: List<TeamMember>) {
        findViewById<TextView>(R.id.members_list).text = members.joinToString("\n") { it.email }
    }

    override fun hideGroupsList() = show(R.id.groups_list, false)

    override fun hideMembersList() = show(R.id.members_list, false)

    override fun hideGroupsSubtitle() = show(R.id.groups_subtitle, false)

    override fun hideMembersSubtitle() = show(R.id.members_subtitle, false)

    /**
     * On an error, the list keeps its visibility and its text is replaced with the error message.
     */
    override fun showGroupError() {
        findViewById<TextView>(R.id.groups_list).setText(R.string.oops_state_message)
    }

    override fun showMembersError() {
        findViewById<TextView>(R.id.members_list).setText(R.string.oops_state_message)
    }

    /**
     * A network failure only shows a short toast and leaves the list's text as it was.
     */
    override fun showNetworkErrorDuringGroupsFetching() =
        Toast.makeText(this, R.string.offline_state_message, Toast.LENGTH_SHORT).show()

    override fun showNetworkErrorDuringTeamMembersFetching() =
        Toast.makeText(this, R.string.offline_state_message, Toast.LENGTH_SHORT).show()

    /** The account page of the account with this e-mail, as the header's "Manage plan" opens it. */
    override fun openAccountManagementPage(email: String) {
        val url = getString(R.string.billing_address_with_email, "https://account.example/", email)
        // startActivity throws ActivityNotFoundException when no app can view the URL. The
        // presenter is told, and it chooses the dialog.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            presenter.onCouldNotOpenBrowserDialogRequested()
        }
    }

    /**
     * The presenter's message fills the placeholder of the string resource, and OK only closes the
     * dialog.
     */
    override fun showCouldNotOpenDialog(message: String) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.premium_team_trial_expired_could_not_open, message))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * ACTION_SENDTO with a mailto URI reaches only mail apps. The address comes from a string
     * resource and the subject is filled in.
     */
    override fun sendGetMoreTimeRequest() {
        val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email_address)))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.premium_team_trial_expired_get_more_time_subject))
        try {
            // With no mail app installed, the presenter is told, and it then asks for the
            // client-not-found dialog.
            startActivity(email)
        } catch (e: ActivityNotFoundException) {
            presenter.onUnableToShowDefaultEmailClient()
        }
    }

    /**
     * Copy passes the support address as both arguments of copySupportEmailToClipBoard. Cancel
     * only closes the dialog.
     */
    override fun showClientNotFoundDialog() {
        val address = getString(R.string.support_email_address)
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.premium_team_trial_expired_no_email_client, address))
            .setPositiveButton(R.string.premium_team_trial_expired_copy) { _, _ ->
                presenter.copySupportEmailToClipBoard(address, address)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Only OK reaches the presenter. Cancel closes the dialog and the screen stays as it is.
     */
    override fun showStayPremiumDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.premium_team_trial_expired_stay_premium_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> presenter.onStayPremiumDialogOkPressed() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Both closing calls from the presenter end this activity in the same way.
     */
    override fun closeExpiredTeamTrialScreen() = finish()

    override fun showAccountScreen() = finish()

    companion object {
        const val EXTRA_PREMIUM_TEAM = "is_premium_team"

        // Starts the screen without expecting a result. isPremiumTeam is the only extra, and the
        // presenter reads it when first built.
        @JvmStatic
        fun start(context: Context, isPremiumTeam: Boolean) {
            context.startActivity(
                Intent(context, PremiumTeamTrialExpiredActivity::class.java).putExtra(EXTRA_PREMIUM_TEAM, isPremiumTeam)
            )
        }
    }
}
