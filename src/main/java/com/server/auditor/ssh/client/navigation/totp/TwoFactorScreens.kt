package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.crypto.EncryptionUtil

/** Sets the screen's title and its back button. */
internal fun Fragment.bindActionBar(@StringRes title: Int, onBack: () -> Unit) {
    requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title).setText(title)
    requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button).setOnClickListener { onBack() }
}

/**
 * Leaves the flow: pops the back-stack entry that holds it, or finishes its activity with [result]
 * when the flow fills the whole activity.
 */
internal fun Fragment.closeFlow(result: Int) {
    val activity = requireActivity()
    if (activity.supportFragmentManager.backStackEntryCount > 0) {
        activity.supportFragmentManager.popBackStack()
    } else {
        activity.setResult(result)
        activity.finish()
    }
}

/** Ends the flow with [result] when nothing is left to go back to. */
internal fun Fragment.navigateUpOrFinish(popped: Boolean) {
    if (!popped) closeFlow(Activity.RESULT_CANCELED)
}

/** The field's password as the presenters take it: the bytes of its UTF-8 hex digits. */
internal fun EditText.hexPasswordBytes(): ByteArray {
    val chars = CharArray(text.length).also { text.getChars(0, text.length, it, 0) }
    val utf8 = EncryptionUtil.convertCharsArrayToBytesArray(chars)
    val hex = EncryptionUtil.convertByteArrayToHex(utf8)
    return EncryptionUtil.convertCharsArrayToBytesArray(hex).also { chars.fill('\u0000'); utf8.fill(0); hex.fill('\u0000') }
}
