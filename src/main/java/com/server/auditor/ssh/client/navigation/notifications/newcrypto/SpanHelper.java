package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

/**
 * Makes a part of a text clickable.
 */
public final class SpanHelper {
    private SpanHelper() {
    }

    /** Puts the span on the first occurrence of part in text; text without it stays plain. */
    public static void setClickableSpan(SpannableStringBuilder text, String part, ClickableSpan span) {
        int start = text.toString().indexOf(part);
        if (start < 0) return;
        text.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
