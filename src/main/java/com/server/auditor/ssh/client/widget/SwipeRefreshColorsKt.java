/*
 * Holds one static helper that themes a SwipeRefreshLayout from colour attributes resolved against
 * the layout's own context, so the spinner follows that context's theme.
 */
package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.pincode.pattern.util.ColorResolver;

public final class SwipeRefreshColorsKt {
    // Applies the theme's swipe refresh colors, resolved from attributes.
    public static final void applySwipeRefreshColors(SwipeRefreshLayout layout) {
        // The spinner cycles through these two colours while it refreshes.
        layout.setColorSchemeResources(ColorResolver.getColorResIdFromAttr(layout.getContext(), R.attr.swipe_refresh_color_1),
                ColorResolver.getColorResIdFromAttr(layout.getContext(), R.attr.swipe_refresh_color_2));
        // Colours the circle behind the spinning arrow.
        layout.setProgressBackgroundColorSchemeResource(ColorResolver.getColorResIdFromAttr(layout.getContext(), R.attr.swipe_refresh_background_color));
    }
}
