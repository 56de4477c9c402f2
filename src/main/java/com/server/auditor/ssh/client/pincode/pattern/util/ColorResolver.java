package com.server.auditor.ssh.client.pincode.pattern.util;

import android.content.Context;
import android.util.TypedValue;

/** Reads a theme attribute that names a colour resource. */
public final class ColorResolver {
    private ColorResolver() {
    }

    /** The colour resource id the current theme gives the attribute. */
    public static int getColorResIdFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
