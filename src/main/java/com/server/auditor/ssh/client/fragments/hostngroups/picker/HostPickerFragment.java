/*
 * Shows hosts as a HostListFragment in picker mode for choosing one host. Clicking a group opens
 * that group, and clicking a host saves it to SelectedHostStore and reports it to the listener.
 * Touch, long press, multi-selection and action-mode items are ignored by returning false or doing
 * nothing. getHosts removes local connections from the list the base class supplies. A listener
 * must be set through newInstance or setListener before a host is clicked or selectHost is called,
 * because both call it directly. The three nested listener interfaces are also used by
 * TabbedHostPickerFragment for its tabs.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItemType;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListViewHolder;
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.SelectedHostStore;

import java.util.Iterator;
import java.util.List;

public class HostPickerFragment extends HostListFragment {
    /**
     * TabbedHostPickerFragment passes this to its S3 bucket tab.
     */
    public interface BucketSelectListener {
        void onBucketSelected(HostBucketWrapper bucket);
    }

    /**
     * TabbedHostPickerFragment passes this to its local source tab.
     */
    public interface HostClickListener {
        void onHostClick(Host host);
    }

    public interface HostSelectListener {
        void onHostSelected(Host host);
    }

    private HostSelectListener listener;

    public static HostPickerFragment newInstance(HostSelectListener result) {
        HostPickerFragment hostFragment = new HostPickerFragment();
        hostFragment.setListener(result);
        return hostFragment;
    }

    @Override
    public void updateViews() {
        // The base refresh runs first. The action control is then adjusted only when one exists.
        super.updateViews();
        if (getActionControl() != null) {
            getActionControl().s(false);
        }
    }

    /**
     * Touch and long press go unhandled in picker mode, so both report false.
     */
    @Override
    public boolean onItemTouch(int pos, Point point, HostListViewHolder group) {
        return false;
    }

    @Override
    public boolean onItemLongClick(int pos, HostListViewHolder group) {
        return false;
    }

    @Override
    public void onItemClick(int pos, HostListViewHolder group) {
        // pos indexes the inherited items list. Items that are neither a group nor a host are
        // ignored.
        HostListItem item = items.get(pos);
        if (item.getType() == HostListItemType.Companion.getGroupType()) {
            // A group click opens that group by its database id and reports nothing to the
            // listener.
            openGroup(((SharedGroup) item).getGroup().getIdInDatabase());
        } else if (item.getType() == HostListItemType.Companion.getHostType()) {
            selectedItem = null;
            HostItem hostGroup = (HostItem) item;

            // The host is saved before the listener runs, so the listener can read it back from
            // the store.
            SelectedHostStore.instance.save(hostGroup.getHost());
            listener.onHostSelected(hostGroup.getHost());
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Multi-selection is not used in picker mode, so the selected positions are dropped.
     */
    @Override
    public void onItemsSelected(List<Integer> list) {

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }

    @Override
    protected boolean isPickerMode() {
        return true;
    }

    /**
     * Reports the host straight to the listener without saving it to SelectedHostStore, unlike a
     * click on a host item.
     */
    public void selectHost(Host host) {
        listener.onHostSelected(host);
    }

    @Override
    protected List<Host> getHosts() {
        // The filter removes entries from the list returned by super, not from a copy.
        List<Host> hosts = super.getHosts();

        Iterator<Host> iterator = hosts.iterator();
        // iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException. For example, [ssh A, local B, ssh C] becomes [A,
        // C].
        while (iterator.hasNext()) {
            if (iterator.next().getType().equals(ConnectionType.local)) {
                iterator.remove();
            }
        }

        return hosts;
    }

    public void setListener(HostSelectListener listener) {
        this.listener = listener;
    }
}
