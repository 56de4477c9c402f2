/*
 * Shows the terminal sessions that SessionManager reports as active, as a list or a grid, and lets
 * the user select them in a contextual action mode whose commands go to a TerminalsCallback or to
 * SessionManager. onResume rebuilds the shared connections list and registers on the event bus,
 * and onPause unregisters and empties the list. While resumed, session events rebuild the list
 * again. The view mode is read from the key-value repository in onCreate, toggled from the options
 * menu, and written back in onDestroyView. Adapter selection positions index straight into the
 * connections list, so that list must stay unchanged between selecting an item and acting on it.
 */
package com.server.auditor.ssh.client.terminals;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.common.TitledFragment;
import com.server.auditor.ssh.client.common.ViewMode;
import com.server.auditor.ssh.client.fragments.containers.ContainerFragmentListener;
import com.server.auditor.ssh.client.fragments.hostngroups.ConnectionClickListener;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.events.ConnectionsUpdatedEvent;
import com.server.auditor.ssh.client.ui.EmptyStateHelper;
import com.server.auditor.ssh.client.ui.RecyclerViewBinder;
import com.server.auditor.ssh.client.ui.actionmode.ActionModeHelper;
import com.server.auditor.ssh.client.ui.quickconnect.QuickConnectCliHelper;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.MenuIconUtils;
import com.server.auditor.ssh.client.utils.SerialDriverHelper;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TerminalsFragment extends Fragment implements TitledFragment, ActionMode.Callback, TerminalsAdapter.ItemListener {

    protected RecyclerView recyclerView;
    protected TerminalsAdapter connectionsAdapter;

    /**
     * Passed to the adapter in createAdapter. refreshConnections clears and refills this same
     * instance instead of replacing it, and then notifies the adapter.
     */
    protected List<TerminalsAdapter.ConnectionItem> connections = new ArrayList<>();
    private RecyclerViewBinder recyclerViewBinder = new RecyclerViewBinder();
    private EmptyStateHelper emptyStateHelper = new EmptyStateHelper();
    private TerminalsCallback callback;
    private ContainerFragmentListener containerListener;
    private InsensitiveKeyValueRepository keyValueRepository;
    /**
     * Only a default: onCreate overwrites it with the stored mode before any view is built.
     */
    private ViewMode viewMode = ViewMode.LIST_MODE;
    /**
     * Kept so onOptionsItemSelected can change the vertical spacing on the decoration already
     * attached, instead of adding a second one.
     */
    private SpacingItemDecoration itemDecoration;
    protected ActionModeHelper actionModeHelper = new ActionModeHelper();

    /**
     * Leaves the connections list alone; the list is only rebuilt through refreshConnections.
     */
    private void closeAllConnections() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    /**
     * Returns the first active connection of serial type, or null if there is none. connectSerial
     * uses it to reopen an existing serial session instead of starting another.
     */
    private ActiveConnection findSerialConnection() {
        for (ActiveConnection connection : getActiveConnections()) {
            if (connection.getType().equals(ConnectionType.serial)) {
                return connection;
            }
        }

        return null;
    }

    private void initQuickConnectCli(View view) {
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.quick_connect_cli_layout);
        QuickConnectCliHelper.setup(view, layout);
    }

    /**
     * Must run before recyclerViewBinder.attach in onCreateView, because it assigns recyclerView.
     * Grid mode uses the larger preview vertical spacing; horizontal spacing is the same in both
     * modes.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        if (viewMode == ViewMode.GRID_MODE) {
            verticalSpace = getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid);
        }
        itemDecoration = new SpacingItemDecoration(horizontalSpace, verticalSpace);
        recyclerView.addItemDecoration(itemDecoration);
        initQuickConnectCli(view);
        // The button and the menu belong to the hosting activity and may be absent from its
        // layout, hence the null checks. The button is reset to the add icon and any menu buttons
        // left over are removed.
        FloatingActionButton f = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (f != null) {
            f.setImageResource(R.drawable.fab_add);
            f.show(false);
            f.setEnabled(true);
        }
        FloatingActionMenu menu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (menu != null) {
            menu.removeAllMenuButtons();
            menu.close(false);
        }
        connectionsAdapter = createAdapter();
        connectionsAdapter.setGridMode(viewMode == ViewMode.GRID_MODE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(connectionsAdapter);
        // The lambda keeps the fragment's root view, so onQuickConnectClick can find the CLI
        // layout inside it.
        view.findViewById(R.id.quick_connect_layout).setOnClickListener((View connectView) -> {
            onQuickConnectClick(view, connectView);
        });
    }

    /**
     * Ends any open action mode first, which clears the selection through onDestroyActionMode
     * before the quick-connect UI takes over.
     */
    private void onQuickConnectClick(View view, View connectView) {
        if (actionModeHelper.isActive()) {
            actionModeHelper.finish();
        }
        if (containerListener != null)
            containerListener.onQuickConnect(view.findViewById(R.id.quick_connect_cli_layout));
    }

    /**
     * If a serial session is already active it is opened through the callback. Otherwise the
     * container is asked to start a new one, and nothing happens when no container listener is
     * set.
     */
    private void connectSerial() {
        BaseConnection connection = findSerialConnection();
        if (connection != null) {
            callback.openConnection(connection, connection.getId());
        } else if (containerListener != null) {
            containerListener.openSerialConnection();
        }
    }

    /**
     * Only flips the field; anything other than LIST_MODE or GRID_MODE falls back to list. The
     * caller updates the icon, the spacing and the adapter.
     */
    public ViewMode toggleViewMode() {
        switch (viewMode) {
            case LIST_MODE:
                viewMode = ViewMode.GRID_MODE;
                break;

            case GRID_MODE:
                viewMode = ViewMode.LIST_MODE;
                break;

            default:
                viewMode = ViewMode.LIST_MODE;
                break;
        }
        return viewMode;
    }

    /**
     * Positions are read before clearSelection, which would otherwise lose them. Entries with a
     * null connection are skipped. For example, selected positions [0, 2] holding ids 5 and 7
     * produce {5, 7} for the callback.
     */
    public void deleteSelectedConnections() {
        List<Integer> items = connectionsAdapter.getSelectedPositions();
        connectionsAdapter.clearSelection();
        List<Long> ids = new ArrayList<>();
        for (int position : items) {
            BaseConnection c = connections.get(position).connection;
            if (c != null) {
                ids.add(c.getId());
            }
        }
        long[] idsArray = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            idsArray[i] = ids.get(i);
        }
        callback.deleteConnections(idsArray, true);
    }

    protected List<ActiveConnection> getActiveConnections() {
        return SessionManager.getInstance().getActiveTerminalConnection();
    }

    protected TerminalsAdapter createAdapter() {
        return new TerminalsAdapter(connections, this);
    }

    /**
     * The 300 ms selection lock is set before the selection is toggled. With no action mode
     * running, the item is selected and the mode is started. Once the mode is active, a long press
     * acts like a tap and toggles the item. The event is always reported as consumed.
     */
    @Override
    public boolean onItemLongClick(int position, Point point, ConnectionClickListener adapter) {
        connectionsAdapter.lockSelection(300L); //Need to set selection lock time

        if (!actionModeHelper.isActive()) {
            connectionsAdapter.toggleSelection(position);
            adapter.onSelectionChanged(connectionsAdapter.isItemSelected(position), connectionsAdapter.isSelectionMode()); //Notify that our items was changed

            actionModeHelper.start((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, adapter);
        }

        return true;
    }

    private int getEmptyLayoutRes() {
        return R.layout.terminals_empty_layout;
    }

    public int getContextualMenuRes() {
        return R.menu.connections_contextual_menu;
    }

    public void setCallback(TerminalsCallback callback) {
        this.callback = callback;
    }

    public void setContainerListener(ContainerFragmentListener listener) {
        containerListener = listener;
    }

    /**
     * Appends without clearing, so callers must empty the list first, as refreshConnections does.
     */
    protected void fillConnections() {
        List<ActiveConnection> temp = getActiveConnections();
        for (ActiveConnection connection : temp) {
            connections.add(new TerminalsAdapter.ConnectionItem(connection));
        }
    }

    /**
     * Can run before the view exists, for example from a bus event, which is why the adapter is
     * null-checked. The grid flag is reapplied so a mode toggle takes effect on the rebuilt items.
     * The empty state is shown when no sessions remain.
     */
    public void refreshConnections() {
        connections.clear();
        fillConnections();
        if (connectionsAdapter != null) {
            connectionsAdapter.setGridMode(viewMode == ViewMode.GRID_MODE);
            connectionsAdapter.notifyDataSetChanged();
        }
        emptyStateHelper.setEmptyVisible(connections.size() == 0, null);
    }

    /**
     * In action mode a tap toggles the item's selection. When the count reaches zero the mode
     * finishes; for example, tapping the only selected item ends it. Otherwise invalidate re-runs
     * onPrepareActionMode so the title and menu match the new count. Outside action mode,
     * positions beyond the list are ignored.
     */
    @Override
    public void onItemClick(int position, ConnectionClickListener adapter) {
        if (actionModeHelper.isActive()) {
            connectionsAdapter.lockSelection(300L); //Need to set selection lock time
            connectionsAdapter.toggleSelection(position);
            adapter.onSelectionChanged(connectionsAdapter.isItemSelected(position), connectionsAdapter.isSelectionMode()); //Notify that our items was changed

            if (connectionsAdapter.getSelectedCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            if (connections.size() > position) {
                TerminalsAdapter.ConnectionItem item = connections.get(position);
                if (callback != null) {
                    callback.openConnection(item.connection, item.connection.getId());
                }
            }
        }
    }

    /**
     * Treated like a long press, but with no touch point.
     */
    @Override
    public boolean onItemSecondaryClick(int position, ConnectionClickListener adapter) {
        return onItemLongClick(position, null, adapter);
    }

    /**
     * Acts only on the first selected position. An unknown menu item returns false and leaves the
     * mode open. Any handled item, or a null connection at that position, finishes the mode. With
     * nothing selected, true is returned and the mode stays open.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selectedPosition = connectionsAdapter.getSelectedPositions();

        if (selectedPosition.size() > 0) {
            //Get only first selected id because in contextual menu available only one operation
            // with one item simultaneously
            int position = selectedPosition.get(0);
            BaseConnection selectedConnection = connections.get(position).connection;

            if (selectedConnection != null) {
                switch (item.getItemId()) {
                    case R.id.add_to_host:
                        callback.addToHosts(selectedConnection);
                        break;
                    case R.id.duplicate:
                        callback.duplicateConnection(selectedConnection);
                        break;
                    case R.id.connect:
                        callback.connect(selectedConnection);
                        break;
                    case R.id.close_connection:
                        // The connection id is narrowed to int because sessions are closed by int
                        // id.
                        SessionManager.getInstance().disconnectTerminalSession((int)selectedConnection.getId());
                        break;
                    case R.id.delete:
                        // Runs even when several items are selected, because
                        // deleteSelectedConnections gathers every selected position itself.
                        deleteSelectedConnections();
                        break;
                    default:
                        return false;
                }
            }

            mode.finish();
        }

        return true;
    }

    /**
     * Turns on the options menu and restores the view mode saved by onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        keyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        int defaultValue = getResources().getInteger(R.integer.default_view_mode);

        int viewModeVal = keyValueRepository.getInt("LastViewMode", defaultValue);
        // The stored int is an enum ordinal, so the order of the ViewMode constants must match
        // what onDestroyView wrote. The key must also match the one used there.
        viewMode = ViewMode.values()[viewModeVal];
    }

    /**
     * Records that the contextual menu opened, then lets the helper inflate the menu from
     * getContextualMenuRes.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().trackContextualMenuOpened(AnalyticsEvents.MenuSource.TERMINALS);
        return actionModeHelper.onCreateActionMode(mode, menu, getContextualMenuRes());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.terminals_menu, menu);
        MenuItem changeView = menu.findItem(R.id.change_view);
        // The icon shows the mode a tap switches to: list mode shows the module icon, and grid
        // mode shows the list icon.
        if (changeView != null && viewMode != null) {
            if (viewMode.equals(ViewMode.LIST_MODE)) {
                changeView.setIcon(R.drawable.ic_view_module);
            }
            else {
                changeView.setIcon(R.drawable.ic_format_list_bulleted);
            }
        }
        MenuIconUtils.tintMenuIcons(menu,false);
    }

    /**
     * Inflates the grid container and the recycler layout into its content frame, then places the
     * terminals empty layout inside the empty view container when that exists. After that it
     * builds the views and attaches the binder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = v.findViewById(R.id.content_frame);

        ViewGroup emptyLayoutContainer = (ViewGroup) inflater.inflate(R.layout.terminals_recycler_layout, contentFrame);
        emptyLayoutContainer = emptyLayoutContainer.findViewById(R.id.empty_view_container);
        if (getEmptyLayoutRes() != 0 && emptyLayoutContainer != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutRes(), emptyLayoutContainer);
            emptyStateHelper.setEmptyView(emptyLayout);
            emptyStateHelper.setHintText(R.string.empty_terminals_hint_text);
        }

        initViews(v);
        onViewsInitialized();
        recyclerViewBinder.attach(getActivity(), recyclerView);

        return v;
    }

    /**
     * Clears any selection still left after the mode ends and redraws, so no item stays
     * highlighted.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeHelper.onDestroyActionMode();
        if (connectionsAdapter.getSelectedCount() > 0) {
            connectionsAdapter.clearSelection();
            connectionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the current mode's ordinal under the key onCreate reads, and detaches the binder from
     * the recycler view.
     */
    @Override
    public void onDestroyView() {
        recyclerViewBinder.detach();
        super.onDestroyView();
        keyValueRepository.edit().putInt("LastViewMode", viewMode.ordinal()).apply();
    }

    /**
     * Opens quick connect with no CLI layout, unlike the quick-connect click, and posts a toast
     * for the hotkey.
     */
    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        if (containerListener != null) containerListener.onQuickConnect(null);
        EventBusProvider.getInstance().post(new SshNavigationDrawerActivity.ShowToastEvent(getString(R.string.hotkey_quickconnect_toast)));
    }

    /**
     * For change_view the mode is flipped first. The icon and the vertical spacing are then set
     * for the new mode, and refreshConnections rebuilds the items with the matching grid flag.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change_view:
                switch (toggleViewMode()) {
                    case LIST_MODE:
                        item.setIcon(R.drawable.ic_view_module);
                        MenuIconUtils.tintIcon(item,false);
                        itemDecoration.setVerticalSpace(getResources().getDimensionPixelSize(R.dimen.vertical_space_grid));
                        break;

                    case GRID_MODE:
                        item.setIcon(R.drawable.ic_format_list_bulleted);
                        MenuIconUtils.tintIcon(item,false);
                        itemDecoration.setVerticalSpace(getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid));
                        break;
                }
                refreshConnections();
                return true;

            case R.id.close_all_connections:
                closeAllConnections();
                return true;

            case R.id.serial_connect:
                connectSerial();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sessions are shown only while the fragment is resumed. The list is emptied here and rebuilt
     * in onResume.
     */
    @Override
    public void onPause() {
        EventBusProvider.getInstance().unregister(this);
        connections.clear();
        connectionsAdapter.notifyDataSetChanged();
        super.onPause();
    }

    /**
     * The title shows the selection count. Per-item commands appear only when exactly one item is
     * selected. add_to_host is set twice, and the second call wins: it shows only for a connection
     * with no host id that is not serial. close_connection shows only if the connection's id is
     * among the active session ids; for example, id 3 with sessions [1, 3] shows it.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectionIds = connectionsAdapter.getSelectedPositions();
        mode.setTitle(getString(R.string.d_selected, selectionIds.size()));
        if (selectionIds.size() == 1) {
            BaseConnection selectedConnection = connections.get(selectionIds.get(0)).connection;

            if (selectedConnection != null) {
                menu.setGroupVisible(R.id.menu_group_individual, true);
                menu.findItem(R.id.close_connection).setVisible(false);
                menu.findItem(R.id.add_to_host).setVisible(selectedConnection.getHostId() == null);
                menu.findItem(R.id.duplicate).setVisible(selectedConnection.getType() != ConnectionType.serial);
                menu.findItem(R.id.add_to_host).setVisible(selectedConnection.getHostId() == null && selectedConnection.getType() != ConnectionType.serial);
                menu.findItem(R.id.connect).setVisible(selectedConnection.getType() != ConnectionType.serial);

                for (Integer id : SessionManager.getInstance().getTerminalSessionIds()) {
                    if (id == selectedConnection.getId())
                        menu.findItem(R.id.close_connection).setVisible(true);
                }

            }
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }
        MenuIconUtils.tintMenuIcons(menu,true);
        return true;
    }

    /**
     * Close-all is enabled only while at least one terminal session exists. The serial item is
     * visible only after the first run, when a serial driver is available and the device reports
     * USB host support.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem closeAllConnection = menu.findItem(R.id.close_all_connections);
        if(closeAllConnection != null) {
            closeAllConnection.setEnabled(SessionManager.getInstance().getTerminalSessionIds().size() > 0);
            MenuIconUtils.tintIconByState(closeAllConnection);
        }

        MenuItem serial = menu.findItem(R.id.serial_connect);
        if(serial != null) {
            AppSettings appsettings = AppSettings.getInstance();
            boolean isFirstRun = appsettings.isFirstRun();
            SerialDriverHelper mSerial = new SerialDriverHelper();
            boolean isDriverExist = mSerial.isDriverAvailable();
            PackageManager packageManager = requireActivity().getPackageManager();
            boolean isUSBSupport = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);

            serial.setVisible((!isFirstRun && isDriverExist && isUSBSupport));
        }
    }

    /**
     * The list is rebuilt before registering, so the events that follow start from current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshConnections();
        EventBusProvider.getInstance().register(this);
    }

    /**
     * Rebuilds the list once the session storage service is connected.
     */
    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event){
        refreshConnections();
    }

    /**
     * Positions beyond the list are ignored. Any action mode is finished before the session
     * closes, so its selection positions are dropped.
     */
    @Override
    public void onItemCloseClick(int position) {
        if (connections.size() > position) {
            TerminalsAdapter.ConnectionItem item = connections.get(position);
            if (actionModeHelper.isActive()) {
                actionModeHelper.finish();
            }
            SessionManager.getInstance().disconnectTerminalSession((int)item.connection.getId());
        }
    }

    /**
     * Rebuilds the list whenever the bus reports that the connections changed.
     */
    @Subscribe
    public void updateCurrentConnections(ConnectionsUpdatedEvent event) {
        refreshConnections();
    }

    /**
     * Called from onCreateView right after initViews; its body is empty.
     */
    private void onViewsInitialized() {
    }

    /**
     * Gives the title resource the host uses for this fragment, through TitledFragment.
     */
    @Override
    public int getTitleResId() {
        return R.string.connections_fragment;
    }
}
