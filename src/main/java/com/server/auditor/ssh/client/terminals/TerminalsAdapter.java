/*
 * Binds the rows of the terminals list. Each row shows the connection alias and status name, with
 * the error message appended when there is one. In grid mode a row also shows the first screen
 * lines of the live session, looked up by connection id. Selection is kept as a sorted set of
 * positions. A timestamp can block ordinary row clicks for a while, and each view holder reports
 * clicks to the listener with its current adapter position.
 */
package com.server.auditor.ssh.client.terminals;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.ConnectionClickListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import vt.terminal.core.emulator.TerminalEmulator;
import vt.terminal.core.session.TerminalSession;

/** The rows of the terminals list: each session's name and state, with a screen preview in grid mode. */
public class TerminalsAdapter extends RecyclerView.Adapter<TerminalsAdapter.ViewHolder> {
    /**
     * Wraps an active connection; the list holds these and reads only their connection.
     */
    public static class ConnectionItem {
        public final ActiveConnection connection;

        public ConnectionItem(ActiveConnection connection) {
            this.connection = connection;
        }
    }

    public interface ItemListener {
        void onItemClick(int position, ConnectionClickListener adapter);

        boolean onItemLongClick(int position, Point point, ConnectionClickListener adapter);

        boolean onItemSecondaryClick(int position, ConnectionClickListener adapter);

        void onItemCloseClick(int position);
    }

    /**
     * Maximum number of screen lines shown in a grid preview.
     */
    private static final int PREVIEW_ROWS = 4;

    private final List<ConnectionItem> items;
    private final ItemListener listener;
    /**
     * A sorted set, so each position is held at most once and getSelectedPositions returns them in
     * ascending order.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean gridMode;
    /**
     * Wall-clock time in milliseconds until which row clicks are dropped; 0 means no lock.
     */
    private long lockedUntil;

    public TerminalsAdapter(List<ConnectionItem> items, ItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * No redraw happens here; the caller must notify the adapter for rows to change look.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /** Clicks on rows are ignored for a while, e.g. the one that ends a long press. */
    public void lockSelection(long millis) {
        // Clicks before now plus millis are dropped: lockSelection(300) at time T ignores clicks
        // until T+300. Long clicks and close buttons are not locked.
        lockedUntil = System.currentTimeMillis() + millis;
    }

    public void toggleSelection(int position) {
        // Removing succeeds only for a selected position, so a failed remove means the position is
        // added: each call flips that row.
        if (!selected.remove(position)) selected.add(position);
        notifyItemChanged(position);
    }

    public boolean isItemSelected(int position) {
        return selected.contains(position);
    }

    public boolean isSelectionMode() {
        return !selected.isEmpty();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public void clearSelection() {
        // Rows keep their activated look until the caller rebinds them.
        selected.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.terminals_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveConnection connection = items.get(position).connection;
        holder.title.setText(connection.getAlias());
        String status = connection.getConnectionStatus().name();
        // A null error message shows the status name alone; otherwise the status name is followed
        // by ": " and the message.
        holder.status.setText(connection.getErrorMessage() == null ? status : status + ": " + connection.getErrorMessage());
        holder.preview.setVisibility(gridMode ? View.VISIBLE : View.GONE);
        // Holders are reused, so the old preview is cleared before it may be refilled.
        holder.preview.setText("");
        // The connection id is narrowed to int to match the session manager's key.
        TerminalSession session = SessionManager.getInstance().getTerminalSession((int) connection.getId());
        if (gridMode && session != null) {
            TerminalEmulator screen = session.getEmulator();
            StringBuilder text = new StringBuilder();
            // The minimum guards short screens: a screen with 2 rows gives 2 preview lines, not 4.
            for (int row = 0; row < Math.min(PREVIEW_ROWS, screen.getScreenRows()); row++) {
                text.append(screen.getLine(row)).append('\n');
            }
            // Trimming removes the last newline as well as any blank space at the ends of the
            // preview.
            holder.preview.setText(text.toString().trim());
        }
        holder.onSelectionChanged(isItemSelected(position), isSelectionMode());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements ConnectionClickListener {
        final TextView title;
        final TextView status;
        final TextView preview;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            status = view.findViewById(R.id.status_text);
            preview = view.findViewById(R.id.terminal_preview);
            view.setOnClickListener(v -> {
                // The click is dropped while the lock from lockSelection is running.
                if (System.currentTimeMillis() >= lockedUntil) listener.onItemClick(getAdapterPosition(), this);
            });
            // No touch point is passed for a long click.
            view.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition(), null, this));
            view.findViewById(R.id.close_button).setOnClickListener(v -> listener.onItemCloseClick(getAdapterPosition()));
        }

        @Override
        public void onSelectionChanged(boolean selected, boolean selectionMode) {
            // The activated state gives the selected look; it is set on each bind and whenever the
            // listener signals a selection change.
            itemView.setActivated(selected);
        }
    }
}
