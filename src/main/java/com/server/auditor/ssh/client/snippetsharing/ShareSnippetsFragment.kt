/*
 * Selection screen for snippet sharing, driven by a Moxy presenter built from the snippet ids in
 * its arguments. The buttons and Back are forwarded to the presenter. The presenter calls back
 * through the view methods to list snippets, close the activity or move on to the sharing screen.
 */
package com.server.auditor.ssh.client.snippetsharing

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.presenters.sharing.ShareSnippetsPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The snippets about to be shared, with Share and Cancel. */
class ShareSnippetsFragment : MvpAppCompatFragment(R.layout.share_snippets_layout), SnippetSharingView {

    private val presenter by moxyPresenter {
        // Moxy keeps this presenter across recreation; when no ids were passed, it gets an empty
        // array.
        ShareSnippetsPresenter(requireArguments().getLongArray(ARG_SNIPPET_IDS) ?: LongArray(0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.share_snippets_button).setOnClickListener { presenter.onSharePressed() }
        view.findViewById<View>(R.id.cancel_button).setOnClickListener { presenter.onCancelPressed() }
        // Tied to the view lifecycle, so the callback goes away with the view. While the view
        // exists, the presenter decides what Back does.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.onBackPressed()
            }
        })
    }

    override fun showSnippets(snippets: List<SnippetItem>) {
        // With no view yet or no view any more, there is nothing to draw.
        val list = view?.findViewById<LinearLayout>(R.id.list) ?: return
        // Cleared first, so a repeated call replaces the list instead of adding to it.
        list.removeAllViews()
        snippets.forEach {
            list.addView(TextView(requireContext()).apply { text = it.snippet.title })
        }
    }

    override fun navigateBack() {
        activity?.finish()
    }

    /**
     * Does nothing when the fragment is hosted by any other activity.
     */
    override fun navigateSnippetSharingProcessScreen(snippetIds: LongArray) {
        (activity as? ShareSnippetsActivity)?.openSharingProcess(snippetIds)
    }

    companion object {
        private const val ARG_SNIPPET_IDS = "snippet_ids"

        fun newInstance(snippetIds: LongArray) = ShareSnippetsFragment().apply {
            arguments = Bundle().apply { putLongArray(ARG_SNIPPET_IDS, snippetIds) }
        }
    }
}
