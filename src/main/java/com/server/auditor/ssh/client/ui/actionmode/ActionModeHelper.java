/*
 * Holds the action mode of a list selection. start asks the activity for a mode, and a callback's
 * create and destroy hooks can forward to onCreateActionMode and onDestroyActionMode, which set
 * and clear the stored mode.
 */
package com.server.auditor.ssh.client.ui.actionmode;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/** Keeps the contextual action mode a list starts for its selection. */
public class ActionModeHelper {
    private ActionMode actionMode;

    public boolean isActive() {
        return actionMode != null;
    }

    public void start(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    /**
     * finish leaves the field set; only onDestroyActionMode clears it, so isActive stays true
     * until that runs.
     */
    public void finish() {
        if (actionMode != null) actionMode.finish();
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu, int menuRes) {
        // Storing the mode here as well covers a mode not started through start; returning true
        // lets the mode be shown.
        actionMode = mode;
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    public void onDestroyActionMode() {
        actionMode = null;
    }
}
