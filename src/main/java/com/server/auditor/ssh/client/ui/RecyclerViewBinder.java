/*
 * Gives a RecyclerView a vertical LinearLayoutManager on attach and removes it on detach, holding
 * the view only between those two calls.
 */
package com.server.auditor.ssh.client.ui;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Gives a list its layout while the screen shows it. */
public class RecyclerViewBinder {
    private RecyclerView recyclerView;

    public void attach(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Calling detach with nothing attached does nothing; clearing the field drops the reference to
     * the view.
     */
    public void detach() {
        if (recyclerView != null) recyclerView.setLayoutManager(null);
        recyclerView = null;
    }
}
