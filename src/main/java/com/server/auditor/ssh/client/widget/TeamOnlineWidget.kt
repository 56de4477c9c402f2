package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** The team's presence: its name and how many of its members are online. */
class TeamOnlineWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val membersView = TextView(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(membersView)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setMembers(members: ArrayList<TeamOnlineItem>) {
        membersView.text = context.getString(R.string.team_online_members, members.count { it.isOnline }, members.size)
    }

    data class TeamOnlineItem(val name: String, val avatar: String?, val id: Long, val isOnline: Boolean) {
        /** A member as the team list reports it: online when its status says so. */
        constructor(id: Long, name: String, email: String, status: String) : this(name, null, id, status == "online")
    }
}
