/*
 * Lists the top-level groups that are not yet shared, filtered by title as the user types, with a
 * check box each, and passes the checked ids to the sharing step. Each text change starts a new
 * database search and cancels the one before. The checked ids live in a set outside the list, so a
 * choice survives a filter that hides its row and shows again when the row returns.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Choose the top-level groups to share, found by title; sharing goes on to the sharing step. */
class ShareMultipleGroupsWithSearch : Fragment(R.layout.share_multiple_groups_with_search) {

    /**
     * Insertion order keeps the ids in the order they were checked when they are handed on.
     */
    private val selectedIds = LinkedHashSet<Long>()
    private var search: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Here search is the text field; showGroups works with the Job field of the same name.
        val search = view.findViewById<EditText>(R.id.search)
        search.doAfterTextChanged { showGroups(it?.toString().orEmpty()) }
        view.findViewById<View>(R.id.share_groups_button).setOnClickListener {
            // With nothing checked the button does nothing.
            if (selectedIds.isNotEmpty()) {
                findNavController().navigate(
                    R.id.action_shareMultipleGroupsWithSearch_to_multipleGroupSharingProcessFragment,
                    SharingProcessArgs(selectedIds.toLongArray()).toBundle()
                )
            }
        }
        // An empty title lists every available unshared group at first.
        showGroups("")
    }

    /** A newer search replaces one still loading, so the list always shows the latest title's groups. */
    private fun showGroups(title: String) {
        search?.cancel()
        // Runs in the view's lifecycle scope, so it ends with the view.
        search = viewLifecycleOwner.lifecycleScope.launch {
            val groups = App.getInstance().groupDBRepository.listAvailableRootGroupsByTitle(title)
                .filter { !it.isShared }
            // If the view is gone by the time the query returns, no rows are built.
            val list = view?.findViewById<LinearLayout>(R.id.list) ?: return@launch
            list.removeAllViews()
            for (group in groups) {
                list.addView(CheckBox(requireContext()).apply {
                    text = group.title
                    // Set before the listener is attached, so restoring the state does not touch
                    // the set.
                    isChecked = group.idInDatabase in selectedIds
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) selectedIds.add(group.idInDatabase) else selectedIds.remove(group.idInDatabase)
                    }
                })
            }
        }
    }
}
