/*
 * Embeds a host picker behind a clickable layout. Each click on the layout toggles one reused
 * HostPickerFragment in the container through a back-stack replace. Picking a host pops the picker
 * and then passes the host to the caller's listener. The picker is set up once in the constructor,
 * and attachTo must be called before clicks do anything. setHosts feeds the host list straight
 * into the picker.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.HostSelectListener;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public final class ChainingHostPicker {

    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;

    /**
     * One picker instance lives as long as this object and is shown on every click, so its mode,
     * open group and hosts carry over from one opening to the next.
     */
    private HostPickerFragment picker = new HostPickerFragment();
    private HostSelectListener listener;

    public ChainingHostPicker(Context context, FragmentManager fragmentManager,
                              int containerId, HostSelectListener listener)
    {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;

        picker.setMode(HostListFragment.Mode.PortForwarding);
        picker.openGroup(null);
        // Picks go through onHostSelected rather than straight to the caller, so the picker is
        // hidden before the caller hears of the host.
        picker.setListener(this::onHostSelected);
    }

    /**
     * Toggles the picker. A first click shows it, a second click while it is in the container pops
     * it.
     */
    private void onContainerClick(View view) {
        if (isPickerShown()) {
            hidePicker();
        } else {
            showPicker();
        }
    }

    private void onHostSelected(Host host) {
        // If the picker is no longer in the container, hidePicker does nothing, but the listener
        // is still called.
        hidePicker();
        listener.onHostSelected(host);
    }

    /**
     * The check is by type, so any HostPickerFragment in the container counts, not only this
     * object's picker.
     */
    private boolean isPickerShown() {
        Fragment pickerOrNull = fragmentManager.findFragmentById(containerId);
        return pickerOrNull instanceof HostPickerFragment;
    }

    private void showPicker() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding to the back stack is what lets hidePicker, or the back button, restore the
        // container's previous content with popBackStack.
        transaction.replace(containerId, picker).addToBackStack(null);
        transaction.commit();
    }

    /**
     * @return true when something has been hidden, false otherwise.
     */
    private boolean hidePicker() {
        // Pops only while a picker is in the container, so an unrelated back-stack entry is never
        // popped by mistake.
        if (isPickerShown()) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    public void attachTo(ViewGroup layout) {
        LayoutInflater.from(context).inflate(R.layout.chaining_host_picker, layout);
        // The listener is set on the whole layout, so a tap anywhere in it toggles the picker.
        layout.setOnClickListener(this::onContainerClick);
    }

    public void setHosts(List<Host> hosts) {
        picker.setHosts(hosts);
    }

}
