/*
 * Confirms sharing one stored group and shows a message that counts the hosts linked to it. The
 * share runs through GroupSharingInteractor from a coroutine tied to the activity's lifecycle. The
 * interactor answers through onShared, which finishes with RESULT_OK, or onFailed, which shows a
 * message and re-enables the button for another try. Cancel finishes with RESULT_CANCELED. Callers
 * use startForResult, which packs the group id, title and linked host ids into the intent extras.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupSyncRequest
import com.server.auditor.ssh.client.onboarding.group.GroupSharingInteractor
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Asks to share a stored group together with the hosts in it; sharing it answers RESULT_OK, so
 * the editor goes on saving.
 */
class GroupSharingActivity : AppCompatActivity(), GroupSharingInteractor.GroupSharingCallback {

    /**
     * Built on first use, when the share button is tapped. The activity passes itself as the
     * callback and passes Dispatchers.IO as the dispatcher.
     */
    private val interactor by lazy {
        GroupSharingInteractor(
            HostGroupSyncRequest(),
            App.getInstance().groupDBRepository,
            FullSyncWaiter(App.getInstance().syncServiceHelper),
            Dispatchers.IO,
            this
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_sharing_activity)
        // The id is -1 when the extra is absent, and that value goes to shareGroups as it is.
        val groupId = intent.getLongExtra(EXTRA_GROUP_ID, -1L)
        // Only the number of linked hosts is used here, for the message. A missing array counts as
        // 0 hosts.
        val hostsCount = intent.getLongArrayExtra(EXTRA_LINKED_HOSTS_IDS)?.size ?: 0
        findViewById<TextView>(R.id.share_message_view).text = getString(
            R.string.share_group_with_hosts_message, intent.getStringExtra(EXTRA_GROUP_TITLE), hostsCount
        )
        // The tap disables the button so a second tap cannot start a second share. Only onFailed
        // enables it again.
        findViewById<View>(R.id.share_groups_button).setOnClickListener { button ->
            button.isEnabled = false
            lifecycleScope.launch { interactor.shareGroups(longArrayOf(groupId)) }
        }
        findViewById<View>(R.id.cancel_button).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onShared() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onFailed() {
        // The failure text replaces the confirmation message in the same view.
        findViewById<TextView>(R.id.share_message_view).setText(R.string.group_sharing_failed)
        findViewById<View>(R.id.share_groups_button).isEnabled = true
    }

    companion object {
        private const val REQUEST_CODE = 779
        private const val EXTRA_GROUP_ID = "groupId"
        private const val EXTRA_GROUP_TITLE = "groupTitle"
        private const val EXTRA_LINKED_HOSTS_IDS = "linkedHostsIds"

        /**
         * The boxed Array<Long> is turned into a primitive long array because onCreate reads it
         * back with getLongArrayExtra.
         */
        fun startForResult(fragment: Fragment, group: GroupDBModel, linkedHostsIds: Array<Long>) {
            val intent = Intent(fragment.requireContext(), GroupSharingActivity::class.java)
                .putExtra(EXTRA_GROUP_ID, group.idInDatabase)
                .putExtra(EXTRA_GROUP_TITLE, group.title)
                .putExtra(EXTRA_LINKED_HOSTS_IDS, linkedHostsIds.toLongArray())
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
