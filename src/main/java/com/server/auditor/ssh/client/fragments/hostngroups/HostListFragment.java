/*
 * Builds the rows in updateViews. Unless a fixed host list is set, the non-deleted groups whose
 * parent is the opened group come first, then the hosts from getHosts. The inner Adapter draws
 * each row as a padded TextView and routes taps and long taps to the abstract handlers with the
 * row's current position. openGroup and setHosts rebuild at once only while the view exists;
 * otherwise onCreateView does it.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups and hosts of one group (the top level when the group is null), groups first. A group
 * row opens that group in place; what a host row does is up to the subclass.
 */
public abstract class HostListFragment extends Fragment implements ActionMode.Callback, ScriptFieldListener {

    /** What the picked host is for. */
    public enum Mode {
        PortForwarding, SFTP
    }

    /** Shows or hides the list's own actions. */
    public interface ActionControl {
        void s(boolean shown);
    }

    /**
     * The rows in display order; the adapter reads it by position, and only updateViews refills
     * it.
     */
    protected final List<HostListItem> items = new ArrayList<>();
    protected HostListItem selectedItem;

    private Mode mode;
    private Long groupId;
    /**
     * When non-null, these hosts are listed and group rows are left out.
     */
    private List<Host> fixedHosts;
    /**
     * Non-null only between onCreateView and onDestroyView, so the setters refresh only a live
     * view.
     */
    private RecyclerView recyclerView;

    public abstract boolean onItemTouch(int pos, Point point, HostListViewHolder holder);

    public abstract boolean onItemLongClick(int pos, HostListViewHolder holder);

    /**
     * Called for every row tap, group or host, with the holder's adapter position. That position
     * can be RecyclerView.NO_POSITION while the row is being removed.
     */
    public abstract void onItemClick(int pos, HostListViewHolder holder);

    public abstract void onItemsSelected(List<Integer> list);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Shows the content of the group with this id; null is the top level. */
    public void openGroup(Long groupId) {
        this.groupId = groupId;
        if (recyclerView != null) {
            updateViews();
        }
    }

    /** Lists these hosts instead of those stored in the opened group. */
    public void setHosts(List<Host> hosts) {
        fixedHosts = hosts;
        if (recyclerView != null) {
            updateViews();
        }
    }

    /** The list has no actions of its own so far. */
    protected ActionControl getActionControl() {
        return null;
    }

    protected boolean isPickerMode() {
        return false;
    }

    /** A new, modifiable list of the hosts to show. */
    protected List<Host> getHosts() {
        // A copy, so callers may change the returned list without touching fixedHosts.
        if (fixedHosts != null) {
            return new ArrayList<>(fixedHosts);
        }
        // Otherwise, the non-deleted stored hosts of groupId, with null passed on unchanged.
        return App.getInstance().getHostDBAdapter().getItemsByGroupWhichNotDeleted(groupId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.host_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new Adapter());
        updateViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference keeps openGroup and setHosts from refreshing a destroyed view;
        // the next onCreateView rebuilds the rows.
        recyclerView = null;
        super.onDestroyView();
    }

    /** Rebuilds the rows from the database and shows them. */
    public void updateViews() {
        // Cleared first, so each call rebuilds the whole list instead of appending to it.
        items.clear();
        if (fixedHosts == null) {
            for (GroupDBModel group : App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
                // A null groupId matches groups with no parent; otherwise Long.equals compares
                // values. For example, with groupId 7, only groups whose parent id is 7 are added.
                if (groupId == null ? group.getParentGroupId() == null : groupId.equals(group.getParentGroupId())) {
                    items.add(new SharedGroup(group));
                }
            }
        }
        // Hosts are appended after all groups, which puts groups first.
        for (Host host : getHosts()) {
            items.add(new HostItem(host));
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    private class Adapter extends RecyclerView.Adapter<HostListViewHolder> {
        @NonNull
        @Override
        public HostListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView title = new TextView(parent.getContext());
            // Converts 16 dp to pixels for this screen; at density 2 the padding is 32 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    parent.getResources().getDisplayMetrics());
            title.setPadding(padding, padding, padding, padding);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HostListViewHolder(title);
        }

        @Override
        public void onBindViewHolder(@NonNull HostListViewHolder holder, int position) {
            HostListItem item = items.get(position);
            // items holds only SharedGroup and HostItem rows; any other kind would fail the
            // HostItem cast.
            if (item instanceof SharedGroup) {
                holder.title.setText(((SharedGroup) item).getGroup().getTitle() + " /");
            } else {
                Host host = ((HostItem) item).getHost();
                // Falls back to the address when the alias is null or empty.
                holder.title.setText(TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
            }
            // The position is read at tap time, not at bind time, so it stays correct after rows
            // move.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition(), holder));
            // The subclass's return value decides whether the long tap is consumed.
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder.getAdapterPosition(), holder));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
