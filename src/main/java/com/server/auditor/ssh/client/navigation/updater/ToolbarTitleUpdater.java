/*
 * Sets the action bar title from the title resource id that a ScriptFieldListener reports, and
 * shows the logged-in user's name on the user info screen.
 */
package com.server.auditor.ssh.client.navigation.updater;

import androidx.appcompat.app.ActionBar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;

public class ToolbarTitleUpdater {

    private ActionBar actionBar;

    public ToolbarTitleUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void updateTitle(ScriptFieldListener listener) {
        // A null listener leaves the title unchanged.
        if (listener == null) return;

        int toolbarTitle = listener.getTitleResId();
        // A resource id of 0 means no title, so the current title is kept, and nothing is done
        // without an action bar.
        if(actionBar != null && toolbarTitle != 0) {
            // The user info screen shows the signed-in user's name instead of a fixed title
            if (toolbarTitle == R.string.user_info_title && AppSettings.getInstance().isLoggedIn()) {
                actionBar.setTitle(AppSettings.getInstance().getApiKey().getUsername());
            } else {
                actionBar.setTitle(toolbarTitle);
            }
        }
    }
}
