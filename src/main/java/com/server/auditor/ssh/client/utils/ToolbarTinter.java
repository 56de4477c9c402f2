/*
 * Gives the title text, navigation icon and overflow icon one colour; an icon the toolbar lacks is
 * skipped.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/** Gives a toolbar's title and icons one colour. */
public final class ToolbarTinter {
    private ToolbarTinter() {
    }

    public static void tint(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate keeps the tint off other toolbars that share this drawable.
            navigationIcon.mutate().setTint(color);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setTint(color);
        }
    }
}
