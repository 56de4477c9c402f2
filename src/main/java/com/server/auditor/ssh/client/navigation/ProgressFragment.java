package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/** One state of a screen that waits on the server, shown in its fragment container. */
public class ProgressFragment extends Fragment {
    public ProgressFragment() {
        super(R.layout.progress_state_fragment);
    }
}
