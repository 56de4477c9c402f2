package com.server.auditor.ssh.client.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

/** Base of the app's screens that inflate their own content view. */
public class BaseFragment extends Fragment {

    /** Returns the inflated content as the fragment's view. */
    protected View attachContentView(View contentView) {
        return contentView;
    }
}
