/*
 * Shows the team's members with their online status in a list and lets the user copy an invitation
 * link to the clipboard. The presenter, created through moxyPresenter, drives the screen through
 * the InvitationLinkView callbacks. Each callback defers its view work into
 * lifecycleScope.launchWhenCreated, so it runs only once the fragment has reached the created
 * state. initView wires the RecyclerView to one MembersAdapter, starts observing the presenter's
 * team LiveData and binds the copy button. Each emission is mapped to TeamOnlineItem objects for
 * the adapter, and a copy click puts the button into a progress state that copyInvitationLink or
 * resetInvitationLinkButton later replaces.
 */
package com.server.auditor.ssh.client.fragments.team

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.github.clans.fab.FloatingActionMenu
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener
import com.server.auditor.ssh.client.pincode.pattern.util.ColorResolver
import com.server.auditor.ssh.client.presenters.WhoIsInTermiusPresenter
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.invitation.InvitationLinkView
import com.server.auditor.ssh.client.widget.ProgressButton
import com.server.auditor.ssh.client.widget.TeamOnlineWidget
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class WhoIsInTermiusFragment() : MvpAppCompatFragment(R.layout.who_is_in_termius), ScriptFieldListener, InvitationLinkView {
    /**
     * Null until initView runs. If the system service lookup yields no ClipboardManager, it stays
     * null and copyInvitationLink does nothing.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * One adapter instance serves the fragment for its whole life, and renderOnlineMembers
     * replaces its contents on each emission.
     */
    private val membersAdapter: MembersAdapter = MembersAdapter()
    /**
     * Makes sure the online-count analytics event is sent only once per fragment instance, not on
     * every LiveData update.
     */
    private var hasReportedCount: Boolean = false

    private val presenter: WhoIsInTermiusPresenter by moxyPresenter { WhoIsInTermiusPresenter() }

    override fun getTitleResId(): Int {
        return R.string.who_is_in_termius_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empties and closes the activity's floating action menu, so it shows no buttons while
        // this fragment is created.
        closeFloatingActionMenu()
    }

    private fun closeFloatingActionMenu() {
        val fam = activity?.findViewById<View>(R.id.floating_action_menu) as? FloatingActionMenu

        // Returns without action when there is no activity, the layout has no such view, or the
        // view is not a FloatingActionMenu.
        if (fam == null) return
        fam.removeAllMenuButtons()
        fam.close(false)
    }

    override fun initView() {
        lifecycleScope.launchWhenCreated {
            clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The section starts hidden and stays hidden until
            // updateInvitationLinkSectionVisibility(true) is called.
            updateInvitationLinkSectionVisibility(false)

            view?.findViewById<RecyclerView>(ViewIds.presence_list)!!.adapter = membersAdapter
            view?.findViewById<RecyclerView>(ViewIds.presence_list)!!.layoutManager = LinearLayoutManager(requireActivity())
            view?.findViewById<RecyclerView>(ViewIds.presence_list)!!.itemAnimator = DefaultItemAnimator()
            // observePresence registers with viewLifecycleOwner, so the view must already exist.
            // Updates stop when the view is destroyed.
            observePresence()
            bindCopyButton()
        }
    }

    override fun updateInvitationLinkSectionVisibility(visible: Boolean) {
        lifecycleScope.launchWhenCreated {
            // GONE rather than INVISIBLE, so the hidden section takes no space in the layout.
            view?.findViewById<View>(ViewIds.copy_invitation_link_section)!!.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun showThrottlingError(seconds: Int) {
        lifecycleScope.launchWhenCreated {
            val errorText = getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, seconds.formatAsMmSs())
            showErrorSnackBar(errorText)
        }
    }

    override fun copyInvitationLink(linkUrl: String) {
        lifecycleScope.launchWhenCreated {
            clipboardManager?.apply {
                // The label is the clip's user-visible description; the link itself is stored as
                // plain text.
                val clip = ClipData.newPlainText("TeamMemberInvitationLink", linkUrl)
                setPrimaryClip(clip)
                // The button reaches its complete state only when a clipboard manager exists,
                // because this line runs inside apply on the non-null receiver.
                view?.findViewById<ProgressButton>(ViewIds.copy_invitation_link)!!.setCompleteButtonState()
            }
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenCreated {
            val errorText = getString(R.string.toast_internet_available)
            showErrorSnackBar(errorText)
        }
    }

    override fun showUnknownError() {
        lifecycleScope.launchWhenCreated {
            val errorText = getString(R.string.login_registration_unexpected_error)
            showErrorSnackBar(errorText)
        }
    }

    override fun resetInvitationLinkButton() {
        lifecycleScope.launchWhenCreated {
            // Moves the button from the progress state set on click back to its default state.
            view?.findViewById<ProgressButton>(ViewIds.copy_invitation_link)!!.setDefaultButtonState()
        }
    }

    override fun showErrorSnackBar(errorMessage: String) {
        lifecycleScope.launchWhenCreated {
            // If the view is gone by the time the coroutine runs, no snackbar is shown.
            view?.let {
                SnackbarHelper.make(it.context, it, errorMessage, 0).show()
            }
        }
    }


    private fun bindCopyButton() {
        view?.findViewById<ProgressButton>(ViewIds.copy_invitation_link)!!.setOnClickListener {
            onCopyInvitationLinkClicked(it)
        }
    }

    private fun onCopyInvitationLinkClicked(view: View) {
        // The progress state is set before the presenter call, so the button shows progress at
        // once. It stays that way until copyInvitationLink or resetInvitationLinkButton changes
        // it.
        this.view?.findViewById<ProgressButton>(ViewIds.copy_invitation_link)!!.setIndeterminateButtonState()
        presenter.onCopyInvitationLinkButtonClicked()
    }

    /**
     * Kept in a field so the same observer instance is used for the registration.
     */
    private val onlineMembersObserver: Observer<List<TeamMembersRepository.TeamItem>> = Observer<List<TeamMembersRepository.TeamItem>> {
        renderOnlineMembers(it)
    }

    private fun observePresence() {
        presenter.getTeams().observe(viewLifecycleOwner, onlineMembersObserver)
    }

    private fun renderOnlineMembers(members: List<TeamMembersRepository.TeamItem>) {
        val items : MutableList<TeamOnlineWidget.TeamOnlineItem> = mutableListOf()
        // Iterates over a copy of the emitted list and maps each TeamItem field by field to a
        // TeamOnlineItem.
        ArrayList(members).forEach() {
            items.add(TeamOnlineWidget.TeamOnlineItem(it.name, it.avatar, it.id, it.isOnline))
        }
        membersAdapter.setItems(items)
        if (!hasReportedCount) {
            hasReportedCount = true
            // Counts the members flagged online in the first emission only. For example, 5 items
            // with 2 online reports 2, and later changes to the count are not reported.
            val onlineCount: Int = items.filter { it.isOnline }.size
            AnalyticsTracker.getInstance().reportOnlineMembersCount(onlineCount)
        }
    }

    /**
     * Keeps its own copy of the items. setItems replaces the whole list and redraws every row.
     */
    private class MembersAdapter : RecyclerView.Adapter<MemberViewHolder>() {

        private val items: MutableList<TeamOnlineWidget.TeamOnlineItem> = mutableListOf()

        /**
         * Nine placeholder avatars. A member without an avatar URL gets one picked by id, or by
         * name length, modulo this size.
         */
        private val avatarDrawables = listOf(
            R.drawable.ic_simple_avatar_1,
            R.drawable.ic_simple_avatar_2,
            R.drawable.ic_simple_avatar_3,
            R.drawable.ic_simple_avatar_4,
            R.drawable.ic_simple_avatar_5,
            R.drawable.ic_simple_avatar_6,
            R.drawable.ic_simple_avatar_7,
            R.drawable.ic_simple_avatar_8,
            R.drawable.ic_simple_avatar_9)

        init {
            // Stable ids, supplied by getItemId below, let RecyclerView match rows to members when
            // the data set changes.
            setHasStableIds(true)
        }

        override fun getItemCount(): Int = items.size

        /**
         * Ids are taken from the member id, so a member keeps the same id across setItems calls
         * even if another member shares the name.
         */
        override fun getItemId(position: Int): Long = items[position].id

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.who_is_in_termius_member_item, parent, false)
            // Every row shares one click handler, and it only reports an analytics event; the
            // clicked member is not used.
            itemView.setOnClickListener(this::onItemClick)
            return MemberViewHolder(itemView)
        }

        private fun onItemClick(view: View) {
            AnalyticsTracker.getInstance().reportMemberItemClick()
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            // The theme's accent color is resolved on each bind and used as the border for online
            // members.
            val color = ContextCompat.getColor(holder.itemView.context, ColorResolver.getColorResIdFromAttr(holder.itemView.context, R.attr.accentUIColor))
            val item = items[position]
            val imageView = holder.itemView.findViewById<SimpleDraweeView>(ViewIds.image)
            if (item.avatar != null) {
                imageView.setImageURI(item.avatar, imageView)
                // With a remote avatar, the initial letter is hidden so only the image shows.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.first_letter).visibility = View.GONE
            }
            else {
                // Shows the upper-cased first character of the name over the placeholder; first()
                // requires a non-empty name.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.first_letter).text = item.name.uppercase().first().toString()
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.first_letter).visibility = View.VISIBLE
                // A non-zero id picks the placeholder. Id 12 gives 12 % 9 = 3, the fourth
                // drawable, and abs keeps negative ids in range: -12 % 9 = -3 becomes 3.
                if (item.id != 0L) {
                    val drawableId = Math.abs((item.id % avatarDrawables.size)).toInt()
                    imageView.setActualImageResource(avatarDrawables[drawableId])
                }
                else {
                    // With id 0, the name length picks the placeholder instead; for example
                    // "Alice" has length 5 and gets index 5.
                    val drawableId = Math.abs((item.name.length % avatarDrawables.size))
                    imageView.setActualImageResource(avatarDrawables[drawableId])
                }
            }
            // roundingParams may be null, in which case the ?. calls leave the border unchanged.
            val params = imageView.hierarchy.roundingParams
            if (item.isOnline) {
                params?.setBorderColor(color)
            } else {
                // A color int of 0 is fully transparent, so offline members show no visible
                // border.
                params?.setBorderColor(0)
            }
            // Assigning the params back applies the changed border color to the drawee hierarchy.
            imageView.hierarchy.roundingParams = params
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text).text = item.name
        }

        fun setItems(items: MutableList<TeamOnlineWidget.TeamOnlineItem>) {
            // Clear then addAll drops the previous list and keeps the input as given, duplicates
            // included.
            this.items.clear()
            this.items.addAll(items)
            // Redraws all rows; no per-item difference is computed.
            notifyDataSetChanged()
        }
    }

    private class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object
}
