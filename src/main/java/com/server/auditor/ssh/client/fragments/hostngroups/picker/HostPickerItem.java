/*
 * A clickable host field that shows the chosen host's icon and text. attachTo inflates the field
 * into a layout and makes a tap open a picker in the container: SFTP mode builds a new tabbed
 * picker, and every other mode reuses one list picker. Every selection path ends in
 * onHostSelected. It pops the picker, reports the host to the caller, then stores the host and
 * redraws the field. attachTo must run before a host is chosen or setHostText or setHostImage is
 * called, since those use the views it looks up.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.HostSelectListener;
import com.server.auditor.ssh.client.icons.OsIcon;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

public final class HostPickerItem {

    /**
     * Created once and reused by showListPicker, so its group and mode persist across openings.
     */
    private final HostPickerFragment hostFragment = new HostPickerFragment();

    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;

    private final HostSelectListener listener;
    private HostListFragment.Mode pickerType;
    private Host host;
    /**
     * Builds the text shown for a host. setHostProvider swaps it, and the change shows at the next
     * refresh.
     */
    private TextFormatter<Host> hostProvider = new HostTextFormatter();
    private ImageView hostImage;
    private TextView hostText;

    public HostPickerItem(
            Context context,
            FragmentManager fragmentManager,
            int containerId,
            HostListFragment.Mode pickerType,
            HostSelectListener listener)
    {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.pickerType = pickerType;
        this.listener = listener;

        // Only the list picker is set up here and reused. showSftpPicker builds a new
        // TabbedHostPickerFragment on each click, with this item's listener.
        hostFragment.setMode(pickerType);
        hostFragment.openGroup(null);
        hostFragment.setListener(this::onHostSelected);
    }

    /**
     * Unlike a toggle, every click replaces the container content and pushes another back-stack
     * entry.
     */
    private void onContainerClick(View view) {
        if(pickerType == HostListFragment.Mode.SFTP){
            showSftpPicker();
        } else {
            showListPicker();
        }
    }

    private void onHostSelected(Host selected) {
        // The caller is told of the host before this field stores and redraws it.
        hidePicker();
        listener.onHostSelected(selected);

        this.host = selected;
        refreshHostView();
    }

    /**
     * Both picker kinds count, so hidePicker pops whichever one is shown.
     */
    private boolean isPickerShown() {
        Fragment pickerOrNull = fragmentManager.findFragmentById(containerId);
        return pickerOrNull instanceof HostPickerFragment
                || pickerOrNull instanceof TabbedHostPickerFragment;
    }

    private void showListPicker() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, hostFragment).addToBackStack(null);
        transaction.commit();
    }

    private void showSftpPicker() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same method serves as both the host-click and the host-select listener. The bucket
        // listener is null, so the S3 tab gets no listener from here.
        transaction.replace(containerId, TabbedHostPickerFragment.newInstance(
                this::onHostSelected, this::onHostSelected, null)).addToBackStack(null);
        transaction.commit();
    }

    /**
     * @return true when something has been hidden, false otherwise.
     */
    public boolean hidePicker() {
        // The boolean tells a caller whether a pop happened, for example to decide if a back press
        // was consumed.
        if (isPickerShown()) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    public void attachTo(ViewGroup layout) {
        View root = LayoutInflater.from(context).inflate(R.layout.host_picker, layout);
        hostImage = root.findViewById(R.id.hostImageView);
        hostText = root.findViewById(R.id.hostTextView);
        layout.setOnClickListener(this::onContainerClick);
    }

    private void refreshHostView() {
        // A null host leaves the field as it is.
        if (host != null) {
            // A host with a nonzero id gets its OS icon and formatted text. With id 0 only the
            // icon changes: ConnectionType.none picks ic_host_active, and any other type picks
            // ic_new_circled_android_active. The text and icon visibility are left as they were.
            if (host.getId() != 0L) {
                hostImage.setVisibility(View.VISIBLE);
                hostImage.setImageDrawable(OsIcon.forModel(host.getOsModelType()).getDrawable(context));
                hostText.setText(hostProvider.format(host));
            } else {
                if(host.getType() == ConnectionType.none){
                    hostImage.setImageResource(R.drawable.ic_host_active);
                }else {
                    hostImage.setImageResource(R.drawable.ic_new_circled_android_active);
                }
            }
        }
    }

    public void selectHost(Host host) {
        // The list picker hands the host to its listener, which is this item's onHostSelected. The
        // field is therefore redrawn and the caller notified, just as with a click.
        hostFragment.selectHost(host);
    }

    public void setHostText(String s) {
        // The stored host is not changed, so the next refreshHostView overwrites this text.
        hostText.setText(s);
    }

    public void setHostImage(Drawable image) {
        hostImage.setVisibility(View.VISIBLE);
        hostImage.setImageDrawable(image);
    }

    public void setHostProvider(TextFormatter<Host> provider) {
        hostProvider = provider;
    }
}
