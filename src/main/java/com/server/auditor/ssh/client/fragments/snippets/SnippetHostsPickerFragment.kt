/*
 * Shows every stored host that is not deleted as a check box and reports the checked ones as host
 * links for a snippet. The caller sets the snippet, the already-linked hosts and a listener before
 * the view is built, since onCreateView reads the selection once to set each box. After that the
 * boxes keep the set in step, and done turns it into links.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.models.SnippetItem

/** Lists the stored hosts with a check box each; done hands the checked ones to the listener. */
class SnippetHostsPickerFragment : Fragment() {

    private var snippetItem: SnippetItem? = null
    /**
     * Host ids; a set, so checking a host twice keeps one entry.
     */
    private val selectedHostIds = HashSet<Long>()
    private var listener: CreateSnippet.HostsSelectListener? = null

    fun setSnippetItem(snippetItem: SnippetItem) {
        this.snippetItem = snippetItem
    }

    fun setSnippetHosts(snippetHosts: List<SnippetHostDBModel>) {
        // Replaces any earlier selection rather than adding to it.
        selectedHostIds.clear()
        snippetHosts.forEach { selectedHostIds.add(it.hostId) }
    }

    fun setOnHostsSelectedListener(listener: CreateSnippet.HostsSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.snippet_hosts_picker, container, false)
        val list = view.findViewById<LinearLayout>(R.id.list)
        for (host in App.getInstance().hostDBAdapter.itemListWhichNotDeleted) {
            list.addView(CheckBox(requireContext()).apply {
                // Falls back to the host address when the alias is null or empty.
                text = if (TextUtils.isEmpty(host.alias)) host.host else host.alias
                isChecked = selectedHostIds.contains(host.id)
                setOnCheckedChangeListener { _, checked ->
                    if (checked) selectedHostIds.add(host.id) else selectedHostIds.remove(host.id)
                }
            })
        }
        view.findViewById<View>(R.id.done_button).setOnClickListener {
            // With no snippet set, or one without an id, the links carry 0.
            val snippetId = snippetItem?.id ?: 0L
            // Ids are sorted before wrapping, e.g. hosts 7 and 3 checked for snippet 12 give (12,
            // 3) then (12, 7); with no listener nothing happens.
            listener?.onHostsSelected(selectedHostIds.sorted().map { SnippetHostDBModel(snippetId, it) })
        }
        return view
    }
}
