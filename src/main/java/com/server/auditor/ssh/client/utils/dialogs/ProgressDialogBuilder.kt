package com.server.auditor.ssh.client.utils.dialogs

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/**
 * A modal dialog with a title and a spinning progress bar, shown while a request runs.
 */
class ProgressDialogBuilder(private val title: String) {
    private var dialog: AlertDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun show(context: Context?) {
        if (context == null || isShowing) return
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(ProgressBar(context))
            .setCancelable(false)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    fun hide() = dismiss()
}
