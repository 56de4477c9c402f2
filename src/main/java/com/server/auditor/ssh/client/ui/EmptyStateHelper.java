package com.server.auditor.ssh.client.ui;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/** Shows a list's empty view, with its hint, while the list has nothing. */
public class EmptyStateHelper {
    private View emptyView;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setHintText(int hintRes) {
        TextView hint = emptyView.findViewById(R.id.empty_hint);
        if (hint != null) hint.setText(hintRes);
    }

    /** Shows or hides the empty view; a hint given replaces the one set before. */
    public void setEmptyVisible(boolean visible, CharSequence hint) {
        if (emptyView == null) return;
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView hintView = emptyView.findViewById(R.id.empty_hint);
        if (hint != null && hintView != null) hintView.setText(hint);
    }
}
