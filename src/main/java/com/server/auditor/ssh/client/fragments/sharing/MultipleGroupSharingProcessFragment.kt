/*
 * Shows a progress screen while a Moxy presenter, built from the group ids in the navigation
 * arguments, shares several groups. The presenter answers through one of the view callbacks, and
 * each callback either navigates to its own next screen or closes the activity. Back presses go to
 * the presenter instead of popping the back stack. Each UI action runs in lifecycleScope, so it
 * waits until the fragment is at least created or started.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.presenters.sharing.MultipleGroupSharingProcessPresenter
import com.server.auditor.ssh.client.team.invite.MultipleGroupSharingProcessView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MultipleGroupSharingProcessFragment :
    MvpAppCompatFragment(R.layout.multiple_group_sharing_process_layout),
    MultipleGroupSharingProcessView {

    private lateinit var backPressCallback: OnBackPressedCallback

    private val args by navArgs<SharingProcessArgs>()

    /**
     * Moxy creates the presenter lazily, so args.groupIds is read only when it is first needed.
     */
    private val presenter by moxyPresenter {
        MultipleGroupSharingProcessPresenter(args.groupIds)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the callback is bound to this fragment's lifecycle and enabled, it takes every
        // back press while the fragment is started.
        backPressCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply {
            isEnabled = true
        }
    }

    override fun onDestroy() {
        backPressCallback.remove()
        super.onDestroy()
    }

    override fun showLoading() {
        // The coroutine is suspended until the fragment is started, so the view looked up below
        // has been inflated.
        lifecycleScope.launchWhenStarted {
            (view?.findViewById<View>(ViewIds.checking_progress) as ProgressWheel).spin()
        }
    }

    override fun showNotLoggedIn() {
        // This waits only for the created state, so the activity can close before the fragment is
        // started.
        lifecycleScope.launchWhenCreated {
            requireActivity().finish()
        }
    }

    override fun showSharingResult(groupIdArray: LongArray, members: TeamMemberItemList) {
        lifecycleScope.launchWhenStarted {
            // The members screen receives the same group ids together with the member list.
            findNavController().navigate(
                SharingProcessDirections
                    .actionMultipleGroupSharingProcessFragmentToManyGroupsSharedMembersFragment(
                        groupIdArray, members
                    )
            )
        }
    }

    override fun showPaidType(slotsCount: Int, groupIdArray: LongArray) {
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(
                SharingProcessDirections
                    .actionMultipleGroupSharingProcessFragmentToManyGroupsSharedInvitationsFragment(
                        slotsCount, groupIdArray
                    )
            )
        }
    }

    override fun showTrialType(sharedGroupsIds: LongArray) {
        lifecycleScope.launchWhenCreated {
            // The first argument to this destination is fixed to true.
            findNavController().navigate(
                SharingProcessDirections.actionMultipleGroupSharingProcessFragmentToGroupsSuccessfullyShared(
                    true, sharedGroupsIds
                )
            )
        }
    }
}
