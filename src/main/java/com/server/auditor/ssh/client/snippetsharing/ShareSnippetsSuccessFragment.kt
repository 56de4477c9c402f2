/*
 * Sharing screen driven by a Moxy presenter built from the snippet ids in its arguments. The
 * presenter drives the view through initViews, updateTitleSuccess, showCheckImage and
 * navigateDone. This fragment only reports the end of the progress and Back presses to it.
 */
package com.server.auditor.ssh.client.snippetsharing

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.sharing.ShareSnippetsSuccessPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Shares the snippets, then shows the check mark and closes once sharing has finished. */
class ShareSnippetsSuccessFragment : MvpAppCompatFragment(R.layout.share_snippets_success_layout), ShareResultView {

    private val presenter by moxyPresenter {
        // When no ids were passed, the presenter gets an empty array.
        ShareSnippetsSuccessPresenter(requireArguments().getLongArray(ARG_SNIPPET_IDS) ?: LongArray(0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // While the view exists, Back goes to the presenter; the callback is removed with the
        // view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.onBackPressed()
            }
        })
    }

    override fun initViews() {
        // The title stays in progress until the presenter calls updateTitleSuccess.
        view?.findViewById<TextView>(R.id.title_text)?.setText(R.string.share_snippets_in_progress)
        // The progress shows no animation of its own; it is over as soon as it is shown.
        view?.post { presenter.onShareAnimationFinished() }
    }

    override fun updateTitleSuccess() {
        view?.findViewById<TextView>(R.id.title_text)?.setText(R.string.share_snippets_success)
    }

    override fun showCheckImage() {
        // The check mark appears only when the presenter asks for it.
        view?.findViewById<View>(R.id.share_snippets_check)?.visibility = View.VISIBLE
    }

    override fun navigateDone() {
        // activity is null once the fragment is detached, and then nothing happens.
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        private const val ARG_SNIPPET_IDS = "snippet_ids"

        fun newInstance(snippetIds: LongArray) = ShareSnippetsSuccessFragment().apply {
            arguments = Bundle().apply { putLongArray(ARG_SNIPPET_IDS, snippetIds) }
        }
    }
}
