/*
 * Builds Material snackbars through static methods. The builder property returns the companion
 * itself, so Java code can call SnackbarHelper.getBuilder().error(...) as well as the static
 * methods directly.
 */
package com.server.auditor.ssh.client.utils

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R

/**
 * Snackbars of the app: error ones on red, info ones on the default background.
 */
class SnackbarHelper {
    companion object {
        @JvmStatic
        val builder: Companion
            get() = this

        @JvmStatic
        fun make(context: Context, view: View, message: String, duration: Int): Snackbar =
            Snackbar.make(view, message, duration)

        /**
         * error starts from make and tints the background with palette_red, resolved through the
         * given context; info returns make's snackbar unchanged.
         */
        @JvmStatic
        fun error(context: Context, view: View, message: String, duration: Int): Snackbar =
            make(context, view, message, duration)
                .setBackgroundTint(ContextCompat.getColor(context, R.color.palette_red))

        @JvmStatic
        fun info(context: Context, view: View, message: String, duration: Int): Snackbar =
            make(context, view, message, duration)
    }
}
