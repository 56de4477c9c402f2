/*
 * Shows invites in a RecyclerView. Callers change the list returned by getDataSet, and each row
 * binds the e-mail and a text for the invite's state.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/** The invited e-mails, each with its role and whether the invite is on its way, sent or failed. */
class TeamMemberAdapter : RecyclerView.Adapter<TeamMemberAdapter.InviteViewHolder>() {
    private val dataSet: MutableList<TeamMemberInvite> = mutableListOf()

    /**
     * This is the live list, not a copy. After changing it, the caller must notify the adapter, or
     * the rows stay as they were.
     */
    fun getDataSet(): MutableList<TeamMemberInvite> = dataSet

    override fun getItemCount(): Int = dataSet.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder =
        InviteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.team_member_invite_item, parent, false))

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        val invite = dataSet[position]
        holder.itemView.findViewById<TextView>(R.id.header_text).text = invite.email
        holder.itemView.findViewById<TextView>(R.id.footer_text).setText(
            when (invite.state) {
                TeamMemberInvite.State.INVITING -> R.string.team_invite_state_inviting
                TeamMemberInvite.State.INVITED -> R.string.team_invite_state_invited
                TeamMemberInvite.State.FAILED -> R.string.team_invite_state_failed
            }
        )
    }

    /**
     * The holder keeps no view references, so each bind looks up the two texts again.
     */
    class InviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
