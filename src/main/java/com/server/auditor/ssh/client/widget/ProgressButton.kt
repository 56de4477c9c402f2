package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R

/**
 * A button that shows its work: its own label by default, a busy label while the request runs
 * (pressing it again does nothing then), and a done label once it has succeeded.
 */
class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    private val defaultLabel: CharSequence = text

    fun setDefaultButtonState() {
        isEnabled = true
        text = defaultLabel
    }

    fun setIndeterminateButtonState() {
        isEnabled = false
        setText(R.string.progress_button_in_progress)
    }

    fun setCompleteButtonState() {
        isEnabled = true
        setText(R.string.progress_button_complete)
    }
}
