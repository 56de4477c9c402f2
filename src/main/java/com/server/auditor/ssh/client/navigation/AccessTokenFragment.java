package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/** A step of FetchingAccountActivity, shown in its fragment container. */
public class AccessTokenFragment extends Fragment {
    public AccessTokenFragment() {
        super(R.layout.fetching_account_token_fragment);
    }
}
