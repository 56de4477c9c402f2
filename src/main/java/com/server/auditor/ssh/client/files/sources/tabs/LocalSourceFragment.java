/*
 * The fragment is a bare container that hosts one DirectoryPickerFragment as a child. That child
 * looks for its listener in its parent fragment first, so picks arrive here through
 * onDirectoryPicked and go on to the HostClickListener given to newInstance.
 */
package com.server.auditor.ssh.client.files.sources.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.directorypicker.DirectoryPickerFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerFragment.HostClickListener;
import com.server.auditor.ssh.client.models.Host;

/**
 * The local source of a file panel: a directory of this device, picked with the directory picker
 * and handed on as a Host that holds its path.
 */
public class LocalSourceFragment extends Fragment implements DirectoryPickerFragment.OnDirectoryPickedListener {
    /**
     * Set only by newInstance and held in memory. A fragment the system recreates through the
     * no-argument constructor has no listener, and its picks are then ignored.
     */
    private HostClickListener listener;

    public static LocalSourceFragment newInstance(HostClickListener listener) {
        LocalSourceFragment fragment = new LocalSourceFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The id gives the child transaction a container to place the picker in.
        root.setId(R.id.host_picker_root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the picker itself, so a new picker
        // is added only when none is there.
        if (getChildFragmentManager().findFragmentById(R.id.host_picker_root) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.host_picker_root, new DirectoryPickerFragment()).commit();
        }
    }

    @Override
    public void onDirectoryPicked(@NonNull Host dir) {
        if (listener != null) {
            listener.onHostClick(dir);
        }
    }
}
