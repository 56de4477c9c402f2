/*
 * Builds a padded text view showing the given title and wraps it in a focusable PopupWindow. show
 * places that window at the top-end corner of the activity's window.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/** A popup under the action bar telling that the item's changes are not synced yet. */
public class UnsyncedDataPopup {

    private final Activity activity;
    private final PopupWindow window;

    public UnsyncedDataPopup(Activity activity, String title, MenuItem item) {
        this.activity = activity;
        TextView text = new TextView(activity);
        text.setText(title);
        text.setBackgroundResource(R.color.unsynced_popup_background);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.unsynced_popup_padding);
        text.setPadding(padding, padding, padding, padding);
        // Because the window is focusable and outside-touchable, a touch outside the popup
        // dismisses it.
        window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
    }

    public void show() {
        // The popup is anchored to the decor view with zero offsets, so it sits against the top
        // and end edges of the window.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, 0, 0);
    }
}
