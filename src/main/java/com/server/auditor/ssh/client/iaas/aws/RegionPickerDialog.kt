/*
 * Lists every region of the AWS SDK's Regions enum by name in a dialog and stores the tapped name
 * in regionData of the activity-scoped AwsCredentialsViewModel.
 */
package com.server.auditor.ssh.client.iaas.aws

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.regions.Regions
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel

/** Lists the AWS regions; the one picked becomes the region of the activity's AWS form. */
class RegionPickerDialog(private val activity: FragmentActivity?) {

    fun show() {
        val activity = activity ?: return
        val names = Regions.values().map { it.getName() }.toTypedArray()
        // which is the tapped row's index into names, whose order matches the rows shown;
        // observers of regionData on the same activity receive the chosen name.
        AlertDialog.Builder(activity)
            .setTitle(R.string.choose_region)
            .setItems(names) { _, which ->
                ViewModelProvider(activity).get(AwsCredentialsViewModel::class.java).regionData().value = names[which]
            }
            .show()
    }
}
