package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/** A step of FetchingAccountActivity, shown in its fragment container. */
public class ErrorFragment extends Fragment {
    public ErrorFragment() {
        super(R.layout.fetching_account_error_fragment);
    }
}
