package com.server.auditor.ssh.client.utils.dialogs

import android.content.DialogInterface
import android.app.AlertDialog
import android.view.View
import com.server.auditor.ssh.client.R

/**
 * Fills an alert dialog builder with a message resource and a positive button, then shows it.
 */
class DialogMessageBuilder(private val builder: AlertDialog.Builder) {
    fun setMessage(messageResId: Int?): DialogMessageBuilder {
        messageResId?.let { builder.setMessage(it) }
        return this
    }

    fun setPositiveButton(textResId: Int, listener: DialogInterface.OnClickListener): DialogMessageBuilder {
        builder.setPositiveButton(textResId, listener)
        return this
    }

    fun setNegativeButton(textResId: Int, listener: DialogInterface.OnClickListener): DialogMessageBuilder {
        builder.setNegativeButton(textResId, listener)
        return this
    }

    fun setCustomView(view: View): DialogMessageBuilder {
        builder.setView(view)
        return this
    }

    /** Asks to confirm a log-out. */
    fun withLogoutMessage(): DialogMessageBuilder = setMessage(R.string.logout_confirmation_message)

    fun create(): AlertDialog = builder.create()

    fun show(): AlertDialog = builder.show()

    /** The builder asking to confirm a log-out. */
    fun build(): AlertDialog.Builder = builder.setMessage(R.string.logout_confirmation_message)

    /** The builder warning that a group's sharing change reaches the groups inside it. */
    fun buildGroupSaveWarning(): AlertDialog.Builder = builder.setMessage(R.string.group_save_warning_message)
}
