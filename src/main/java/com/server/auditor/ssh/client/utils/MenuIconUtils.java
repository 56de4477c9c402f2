/*
 * Tints menu icons in place. Each icon is mutated, wrapped and tinted white outside action mode or
 * dark grey inside it. tintIconByState then sets the icon's alpha from whether the item is
 * enabled.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

/** Tints menu icons: light on the action bar, dark in the contextual bar, faded when disabled. */
public final class MenuIconUtils {
    /**
     * Alpha for a disabled item's icon, out of 255; an enabled item's icon gets the full 0xff.
     */
    private static final int DISABLED_ALPHA = 0x60;

    private MenuIconUtils() {
    }

    public static void tintMenuIcons(Menu menu, boolean isActionMode) {
        for (int i = 0; i < menu.size(); i++) {
            tintIcon(menu.getItem(i), isActionMode);
        }
    }

    public static void tintIcon(MenuItem item, boolean isActionMode) {
        Drawable icon = item.getIcon();
        if (icon == null) return;
        // mutate keeps the tint from spreading to other drawables that share the same state.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, isActionMode ? Color.DKGRAY : Color.WHITE);
        item.setIcon(icon);
    }

    public static void tintIconByState(MenuItem item) {
        tintIcon(item, false);
        // The alpha is applied after tinting, to the icon now stored on the item.
        if (item.getIcon() != null) item.getIcon().setAlpha(item.isEnabled() ? 0xff : DISABLED_ALPHA);
    }
}
