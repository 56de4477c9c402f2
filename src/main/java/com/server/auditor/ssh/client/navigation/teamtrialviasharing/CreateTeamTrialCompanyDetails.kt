package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.crypto.CryptoUtils

/**
 * The start of creating a team trial via sharing: the team's name, and the account to create when
 * no one is signed in on this device. The group comes from the screen that started the flow.
 */
class CreateTeamTrialCompanyDetails : Fragment(R.layout.create_team_trial_company_details) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val signedInEmail = AppSettings.getInstance().apiKey?.username
        view.findViewById<View>(R.id.account_section).isVisible = signedInEmail == null
        view.findViewById<View>(R.id.continue_button).setOnClickListener {
            val teamName = view.findViewById<TextView>(R.id.team_name).text.toString().trim()
            val email = signedInEmail ?: view.findViewById<TextView>(R.id.email_input_field).text.toString().trim()
            val password = if (signedInEmail == null) view.findViewById<TextView>(R.id.edit_text_password).text.toString() else ""
            // The account's password travels as the hex of its UTF-8 bytes, as the login screen encodes it.
            val encodedPassword = String(CryptoUtils.bytesToHexChars(password.toByteArray(Charsets.UTF_8)))
            if (teamName.isEmpty() || email.isEmpty() || (signedInEmail == null && password.isEmpty())) {
                view.findViewById<TextView>(R.id.message).setText(R.string.create_team_trial_fill_in)
                return@setOnClickListener
            }
            val args = TeamTrialArgs.fromBundle(requireArguments())
            findNavController().navigate(
                CreateTeamTrialCompanyDetailsDirections.actionCreateTeamTrialCompanyDetailsToCreateTeamTrialLoading(
                    CreateTeamTrialSharingData(
                        email, encodedPassword, teamName, args.feature, args.groupId, args.groupTitle, false
                    )
                )
            )
        }
    }
}
