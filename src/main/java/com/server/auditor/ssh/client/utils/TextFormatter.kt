package com.server.auditor.ssh.client.utils

import android.content.Context
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan

/** Formats a header action's label as a link: underlined. */
object TextFormatter {
    @JvmStatic
    fun format(context: Context, text: String): SpannableStringBuilder =
        SpannableStringBuilder(text).apply { setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
