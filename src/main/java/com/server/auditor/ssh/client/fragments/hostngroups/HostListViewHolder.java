package com.server.auditor.ssh.client.fragments.hostngroups;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Holds one row of a host list: its title. */
public class HostListViewHolder extends RecyclerView.ViewHolder {
    final TextView title;

    public HostListViewHolder(TextView title) {
        super(title);
        this.title = title;
    }
}
