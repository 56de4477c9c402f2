/*
 * Shows the groups just shared on a paid team and lets the user invite colleagues by e-mail with a
 * chosen role, while a Moxy presenter makes every decision. The presenter is built from the seat
 * count and group ids in the arguments. The fragment forwards typed text, the chosen role, invite,
 * close and back presses to it, and the presenter calls the InvitationsView methods back to fill
 * the lists, the seats line and the button state. initView must run after onViewCreated, since it
 * and the other view methods use requireView and the spinner gets its adapter there.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.widget.doAfterTextChanged
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite
import com.server.auditor.ssh.client.presenters.sharing.ManyGroupsSharedInvitationsPresenter
import com.server.auditor.ssh.client.team.invite.InvitationsView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** After sharing on a paid team: the shared groups, and colleagues invited by e-mail into the team's seats. */
class ManyGroupsSharedInvitationsFragment :
    MvpAppCompatFragment(R.layout.many_groups_shared_invitations), InvitationsView {

    /**
     * Keys match what the sharing step writes; a missing count reads as 0 and missing ids as an
     * empty array.
     */
    private val presenter by moxyPresenter {
        ManyGroupsSharedInvitationsPresenter(
            requireArguments().getInt("seatsCount"),
            requireArguments().getLongArray("sharedGroupsIds") ?: LongArray(0)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back goes to the presenter instead of the default pop; tying the callback to this
        // fragment keeps it active only while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) { presenter.onBackClicked() }
    }

    /**
     * Read anew on each access; spinner positions index into this array.
     */
    private val roles: Array<String> get() = resources.getStringArray(R.array.team_member_roles)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Spinner>(R.id.member_role_spinner).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, roles)
    }

    override fun initView() {
        val view = requireView()
        view.findViewById<EditText>(R.id.invite_member_input_field)
            .doAfterTextChanged { presenter.setInviteText(it?.toString().orEmpty()) }
        view.findViewById<Spinner>(R.id.member_role_spinner).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
                    // The presenter gets the role's text, not its position.
                    presenter.setInviteRole(roles[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        view.findViewById<View>(R.id.invite_button).setOnClickListener { presenter.onInvitePressed() }
        view.findViewById<View>(R.id.close_button).setOnClickListener { presenter.onCloseClicked() }
    }

    override fun initDefaultRole(role: Int) {
        // role is a position in team_member_roles and must lie within it; for example 1 selects
        // the second entry and sends that entry's text to the presenter directly, not only through
        // the selection listener.
        requireView().findViewById<Spinner>(R.id.member_role_spinner).setSelection(role)
        presenter.setInviteRole(roles[role])
    }

    override fun initSharedGroupsListView(sharedGroups: List<SharedGroup>) {
        fill(R.id.shared_groups_list, sharedGroups.map { it.group.title })
    }

    override fun showTeamSeats(teamSeats: Int, usedSeats: Int) {
        // The string gets the used seats first, then the total, e.g. 3 of 10.
        requireView().findViewById<TextView>(R.id.invite_seats_text).text =
            getString(R.string.invitations_seats, usedSeats, teamSeats)
    }

    override fun enableInviteButton() {
        requireView().findViewById<View>(R.id.invite_button).isEnabled = true
    }

    override fun disableInviteButton() {
        requireView().findViewById<View>(R.id.invite_button).isEnabled = false
    }

    override fun clearInviteEmailText() {
        requireView().findViewById<EditText>(R.id.invite_member_input_field).setText("")
    }

    override fun updateInvitationsList(invitations: List<TeamMemberInvite>) {
        fill(R.id.emails_list, invitations.map {
            // Each row joins the e-mail with the text for its state, so a failed invite stays
            // listed with that state.
            getString(R.string.invitation_row, it.email, getString(when (it.state) {
                TeamMemberInvite.State.INVITING -> R.string.team_invite_state_inviting
                TeamMemberInvite.State.INVITED -> R.string.team_invite_state_invited
                TeamMemberInvite.State.FAILED -> R.string.team_invite_state_failed
            }))
        })
    }

    override fun navigateDone() {
        // Done ends the whole activity instead of returning to an earlier screen.
        requireActivity().finish()
    }

    private fun fill(listId: Int, texts: List<String>) {
        val list = requireView().findViewById<LinearLayout>(listId)
        // Old rows are dropped first, so each call shows exactly the given texts; an empty list
        // leaves the container empty.
        list.removeAllViews()
        for (text in texts) {
            list.addView(TextView(requireContext()).apply { this.text = text })
        }
    }
}
