package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R

/** The team trial is on and the group is shared: done returns the group to the editor that asked. */
class CreateTeamTrialSuccess : Fragment(R.layout.create_team_trial_success) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.done_button).setOnClickListener {
            val groupId = requireArguments().getLong("sharingGroupId", -1L)
            with(requireActivity()) {
                setResult(RESULT_GROUP_SHARED, Intent().putExtra("groupIdForUpdate", groupId))
                finish()
            }
        }
    }

    companion object {
        /** The result the group editor reads as "the group is shared now" (it reloads the group). */
        const val RESULT_GROUP_SHARED = 1002
    }
}
