package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/** A step of FetchingAccountActivity, shown in its fragment container. */
public class ProgressFragment2 extends Fragment {
    public ProgressFragment2() {
        super(R.layout.progress_state_fragment);
    }
}
