/*
 * The fragment is the Moxy view of DirectoryPickerPresenter. It forwards taps on the pick button
 * and on recent rows to the presenter, and it draws whatever list the presenter sends. A chosen
 * tree URI comes back through treePicker as a string and takes the same onDirectoryChosen path as
 * a tapped recent row.
 */
package com.server.auditor.ssh.client.directorypicker

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Lists the recently picked directories and opens the system directory-tree picker. The picked
 * directory goes to the parent fragment or the activity, whichever is an OnDirectoryPickedListener.
 */
class DirectoryPickerFragment :
    MvpAppCompatFragment(R.layout.directory_picker_fragment_layout), DirectoryPickerView {

    fun interface OnDirectoryPickedListener {
        fun onDirectoryPicked(dir: Host)
    }

    /**
     * The presenter keeps the recent list in a private SharedPreferences file named by
     * PREFERENCES.
     */
    val presenter by moxyPresenter {
        DirectoryPickerPresenter(
            requireContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        )
    }

    /**
     * The launcher is registered while the fragment is being constructed, as the Activity Result
     * API requires. A null uri means the picker closed without a choice, and then nothing happens.
     */
    private val treePicker =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri != null) presenter.onDirectoryChosen(uri.toString())
        }

    override fun initViews() {
        requireView().findViewById<View>(R.id.pick_directory_tree)
            .setOnClickListener { presenter.onPickDirectoryTreeClicked() }
    }

    override fun updateLastDirectoryItems(directoryItems: List<String>) {
        val list = requireView().findViewById<LinearLayout>(R.id.list)
        // The list is cleared first so that repeated updates do not add duplicate rows.
        list.removeAllViews()
        for (directory in directoryItems) {
            val item = AppCompatTextView(requireContext())
            item.text = directory
            // These are raw pixels, not dp.
            item.setPadding(0, 24, 0, 24)
            item.setOnClickListener { presenter.onDirectoryChosen(directory) }
            list.addView(item)
        }
        requireView().findViewById<View>(R.id.recent_directories_label).visibility =
            if (directoryItems.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun sendResultViaListener(dir: Host) {
        // The parent fragment is asked first, then the activity. If neither implements the
        // listener, the result is dropped.
        val listener = parentFragment as? OnDirectoryPickedListener
            ?: activity as? OnDirectoryPickedListener
        listener?.onDirectoryPicked(dir)
    }

    override fun openDocumentTreePicker() {
        // A null input starts the picker with no initial location.
        treePicker.launch(null)
    }

    companion object {
        private const val PREFERENCES = "directory_picker"
    }
}
