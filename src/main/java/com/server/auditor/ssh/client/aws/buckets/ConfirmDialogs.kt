package com.server.auditor.ssh.client.aws.buckets

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.server.auditor.ssh.client.R

object ConfirmDialogs {

    /** Asks before the saved AWS credentials are deleted; the listener hears the confirmation. */
    fun showForgetCredentialsDialog(activity: Activity?, onConfirmed: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity ?: return)
            .setMessage(R.string.aws_forget_credentials_question)
            .setPositiveButton(R.string.aws_forget_credentials, onConfirmed)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
