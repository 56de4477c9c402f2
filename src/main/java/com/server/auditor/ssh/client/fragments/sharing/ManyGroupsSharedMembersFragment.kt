/*
 * Shows which groups were just shared and which team members can now reach them, while a Moxy
 * presenter decides what to show. The navigation arguments give the presenter its group ids and
 * members. It answers through the MembersView methods, which fill the two lists, reveal the empty
 * subtitle, hide the progress indicator or finish the activity. Back and the close button both go
 * to the presenter.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.presenters.sharing.ManyGroupsSharedMembersPresenter
import com.server.auditor.ssh.client.team.invite.MembersView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The groups just shared and the team members who have access to them now. */
class ManyGroupsSharedMembersFragment : MvpAppCompatFragment(R.layout.many_groups_shared_members), MembersView {

    /**
     * Read from the fragment's arguments through ManyGroupsSharedMembersArgs.fromBundle.
     */
    private val args by navArgs<ManyGroupsSharedMembersArgs>()

    private val presenter by moxyPresenter {
        ManyGroupsSharedMembersPresenter(args.sharedGroupsIds, args.members)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back is handed to the presenter while this fragment is started, instead of the default
        // pop.
        requireActivity().onBackPressedDispatcher.addCallback(this) { presenter.onBackClicked() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.close_button).setOnClickListener { presenter.onCancelClicked() }
    }

    private fun fill(listId: Int, texts: List<String>) {
        val list = requireView().findViewById<LinearLayout>(listId)
        // Old rows are dropped first, then one plain row is added for each text.
        list.removeAllViews()
        for (text in texts) {
            list.addView(TextView(requireContext()).apply { this.text = text })
        }
    }

    override fun showGroups(groups: List<SharedGroup>) {
        fill(R.id.shared_groups_list, groups.map { it.group.title })
    }

    override fun showMembers(members: List<TeamMemberItem>) {
        fill(R.id.members_list, members.map { it.email })
    }

    override fun showEmpty() {
        // Only ever shown here, never hidden again.
        requireView().findViewById<View>(R.id.no_members_no_shared_groups_subtitle).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().findViewById<View>(R.id.shared_groups_fetching_progress).visibility = View.GONE
    }

    override fun close() {
        // Closing ends the activity rather than popping back.
        requireActivity().finish()
    }
}
