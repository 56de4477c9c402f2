/*
 * Loads the share-check drawable for the given context through ContextCompat, which can return
 * null. @JvmStatic lets Java callers call it as a static method.
 */
package com.server.auditor.ssh.client.utils.icons

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R

/** The check shown beside a shared item. */
object ThemeIconProvider {
    @JvmStatic
    fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_share_check)
}
