/*
 * Imports a batch of cloud hosts and then summarises the import. The caller hands in the hosts,
 * group and tags through the setters, and onCreate passes them straight to CloudHostImporter.
 * onCreateView then builds the summary text from the host list and from two label strings in the
 * fragment arguments. Subclasses supply the one-host and many-hosts count strings and may change
 * the title.
 */
package com.server.auditor.ssh.client.iaas.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHostEntry;
import com.server.auditor.ssh.client.iaas.base.CloudHostImporter;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a cloud import: how many hosts were found, each host's label and address, and the
 * group and tags chosen for them (arguments "group_chosen_label", "tags_chosen_label"); the
 * hosts are stored with that group and those tags.
 */
public abstract class ImportFragmentBase<T> extends Fragment implements ScriptFieldListener {

    /**
     * The lists start empty, not null, so without setHosts or setTags the summary shows zero
     * hosts; the group starts as null.
     */
    private List<CloudHostEntry> hosts = new ArrayList<>();
    private GroupDBModel group;
    private List<TagDBModel> tags = new ArrayList<>();

    protected abstract int getOneHostLabelRes();

    protected abstract int getManyHostsLabelRes();

    public int getTitleRes() {
        return R.string.import_summary_title;
    }

    @Override
    public int getTitleResId() {
        return getTitleRes();
    }

    /**
     * Keeps the caller's list itself, not a copy. Like the other setters, it must be called before
     * onCreate, which is where the import reads the fields.
     */
    public void setHosts(List<CloudHostEntry> hosts) {
        this.hosts = hosts;
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public void setTags(List<TagDBModel> tags) {
        this.tags = tags;
    }

    public List<CloudHostEntry> getHosts() {
        return hosts;
    }

    /** The hosts are stored when the summary is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudHostImporter.importHosts(group, tags, hosts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.import_summary_layout, container, false);
        // Exactly one host picks the singular string; any other count, zero included, is filled
        // into the plural string as its format argument, so 3 hosts gives the plural text with 3.
        String countLabel = hosts.size() == 1
                ? getString(getOneHostLabelRes())
                : getString(getManyHostsLabelRes(), hosts.size());
        ((TextView) view.findViewById(R.id.title)).setText(countLabel);
        List<String> lines = new ArrayList<>();
        for (CloudHostEntry host : hosts) {
            lines.add(host.getLabel() + "  " + host.getAddress());
        }
        // The group and tags lines come from the arguments, not from the group and tags fields
        // used for the import; a missing bundle or an empty label leaves its line out.
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString("group_chosen_label"))) {
            lines.add(getString(R.string.import_summary_group, args.getString("group_chosen_label")));
        }
        if (args != null && !TextUtils.isEmpty(args.getString("tags_chosen_label"))) {
            lines.add(getString(R.string.import_summary_tags, args.getString("tags_chosen_label")));
        }
        ((TextView) view.findViewById(R.id.message)).setText(TextUtils.join("\n", lines));
        return view;
    }
}
