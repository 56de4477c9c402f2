/*
 * Hosts snippet sharing in one frame. It opens on the selection fragment with the snippet ids from
 * its intent. When the selection screen calls openSharingProcess, it swaps in the success
 * fragment.
 */
package com.server.auditor.ssh.client.snippetsharing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R

/** Hosts snippet sharing: the selection screen, then the process and success screen. */
class ShareSnippetsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_snippets_activity)
        // On recreation the fragment manager restores the shown fragment, so the fragment is added
        // only on first creation.
        if (savedInstanceState == null) {
            // A missing extra gives an empty id array.
            val ids = intent.getLongArrayExtra(EXTRA_SNIPPET_IDS) ?: LongArray(0)
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, ShareSnippetsFragment.newInstance(ids))
                .commit()
        }
    }

    fun openSharingProcess(snippetIds: LongArray) {
        // Replaced without a back stack entry, so Back does not return to the selection screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, ShareSnippetsSuccessFragment.newInstance(snippetIds))
            .commit()
    }

    companion object {
        const val EXTRA_SNIPPET_IDS = "snippet_ids"

        @JvmStatic
        fun newIntent(context: Context, snippetIds: LongArray): Intent =
            Intent(context, ShareSnippetsActivity::class.java).putExtra(EXTRA_SNIPPET_IDS, snippetIds)
    }
}
