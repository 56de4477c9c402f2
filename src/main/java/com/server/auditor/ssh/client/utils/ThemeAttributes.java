package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.util.TypedValue;

/** Values of the current theme's attributes. */
public final class ThemeAttributes {
    private ThemeAttributes() {
    }

    /** The colour the theme gives the attribute, or 0 when the theme leaves it unset. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    /** The colour the theme gives the attribute, or 0 when the theme leaves it unset. */
    public static int getColor(Context context, int attr) {
        return resolveColor(context, attr);
    }
}
