/*
 * Shows the result screen after groups are shared with a team: a list of the shared groups plus a
 * title, texts and two buttons. Moxy builds the presenter from the navigation arguments and drives
 * this fragment through the view callbacks, which fill in the texts and list, navigate or close
 * the activity. Button clicks and the system back press go back to the presenter, so this fragment
 * only renders and forwards. Screen updates are queued with launchWhenStarted, so they run only
 * once the fragment's view is started.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.utils.icons.ThemeIconProvider
import com.server.auditor.ssh.client.presenters.teamtrial.GroupsSuccessfullySharedPresenter
import com.server.auditor.ssh.client.team.invite.GroupsSuccessfullySharedView
import java.text.MessageFormat
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class GroupsSuccessfullyShared : MvpAppCompatFragment(R.layout.groups_successfully_shared),
    GroupsSuccessfullySharedView {

    /**
     * Both values read here come from the navigation call that opened this screen, so the
     * presenter is built from exactly what the caller passed.
     */
    private val args: GroupsSuccessfullySharedArgs by navArgs()

    /**
     * moxyPresenter keeps one presenter across configuration changes, so the lambda runs once per
     * presenter and not on every re-creation of the fragment.
     */
    private val presenter by moxyPresenter {
        GroupsSuccessfullySharedPresenter(args.isTrialExpired, args.sharedGroupsIds)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Called after the layout is populated, so clicks can reach the presenter only once initView
     * has run.
     */
    private fun bindButtonListeners() {
        requireView().findViewById<MaterialButton>(ViewIds.positive_button)
            .setOnClickListener(::onPositiveClicked)
        requireView().findViewById<MaterialButton>(ViewIds.neutral_button)
            .setOnClickListener(::onNeutralClicked)
    }

    private fun onPositiveClicked(view: View) {
        presenter.onPositiveButtonClicked()
    }

    private fun onNeutralClicked(view: View) {
        presenter.onNeutralButtonClicked()
    }

    /**
     * Each group in the list becomes one row in the list widget through SharedGroupsAdapter. The
     * spacing dimension is converted to pixels and passed with 0 to SpacingItemDecoration.
     */
    private fun showSharedGroups(groups: List<SharedGroup>) {
        val verticalSpacing = resources.getDimensionPixelSize(
            R.dimen.team_entities_vertical_spacing
        )
        val adapter = SharedGroupsAdapter(groups)
        requireView().findViewById<RecyclerView>(ViewIds.shared_groups_list).apply {
            this.adapter = adapter
            addItemDecoration(SpacingItemDecoration(0, verticalSpacing))
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun setPositiveButtonText(
        text: String
    ) {
        requireView().findViewById<MaterialButton>(ViewIds.positive_button)
            .text = text
    }

    private fun setDescriptionText(
        text: String
    ) {
        requireView().findViewById<TextView>(ViewIds.group_successfully_shared_description)
            .text = text
    }

    private fun setNeutralButtonVisible(isVisible: Boolean) {
        requireView().findViewById<View>(ViewIds.neutral_button)
            .visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setHintText(
        text: String
    ) {
        requireView().findViewById<TextView>(ViewIds.group_successfully_shared_hint)
            .text = text
    }

    private fun setTitleText(
        text: String
    ) {
        requireView().findViewById<TextView>(ViewIds.title_text)
            .text = text
    }

    /**
     * Deferred until STARTED because requireView() would throw before the view exists. With
     * isTrialExpired false the title, description, hint and positive label are replaced and the
     * neutral button is hidden; with true, those views keep whatever the layout defines and only
     * the list and listeners are set.
     */
    override fun initView(isTrialExpired: Boolean, sharedGroups: List<SharedGroup>) {
        lifecycleScope.launchWhenStarted {
            if (!isTrialExpired) {
                setTitleText(getString(R.string.team_trial_expires_group_was_shared_title))
                setDescriptionText(getString(R.string.you_have_successfully_shared_this_group_with_your_team))
                setHintText(getString(R.string.add_hosts_to_this_group))
                setPositiveButtonText(getString(R.string.done))
                setNeutralButtonVisible(false)
            }
            showSharedGroups(sharedGroups)
            bindButtonListeners()
        }
    }

    override fun navigateToInviteMembersScreen(sharedGroupsIds: LongArray) {
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(
                TeamNavigationDirections
                    .actionGroupsSuccessfullySharedToInviteColleaguesAfterGroupsSharing()
            )
        }
    }

    /**
     * Up navigation closes the whole hosting activity rather than popping back to an earlier
     * screen.
     */
    override fun navigateUp() {
        finishFlow()
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, the callback handles back presses only while the
        // fragment is at least started, and hands the decision to the presenter instead of the
        // default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    /**
     * Removing the callback here keeps the activity's dispatcher from holding it after this
     * fragment is destroyed.
     */
    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    /**
     * Holds the list it was given and never changes it, so the row count stays fixed for the
     * adapter's lifetime.
     */
    private class SharedGroupsAdapter(
        private val groups: List<SharedGroup>
    ) : RecyclerView.Adapter<SharedGroupViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SharedGroupViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.shared_group_item_layout, parent, false
            )
            return SharedGroupViewHolder(view)
        }

        override fun onBindViewHolder(holder: SharedGroupViewHolder, position: Int) {
            val group = groups[position].group
            holder.itemView.background
            holder.itemView.findViewById<AppCompatImageView>(
                ViewIds.swivel_check
            ).run {
                setImageDrawable(ThemeIconProvider.getIcon(holder.itemView.context))
            }
            // The count is substituted into the resource pattern by MessageFormat, which also
            // applies locale number formatting, so a count of 1200 in an English locale appears as
            // 1,200.
            val hostPluralsFormat = holder.itemView.context.resources
                .getString(R.string.hosts_plurals)
            val footerText = MessageFormat.format(hostPluralsFormat, group.countAllNestedHosts)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)
                .text = footerText
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text)
                .text = group.title
        }

        override fun getItemCount(): Int = groups.size

    }

    private class SharedGroupViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

}
