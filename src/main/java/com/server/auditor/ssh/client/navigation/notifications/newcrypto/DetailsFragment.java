package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/** Shown while the account's data is synced and its keys are checked. */
public final class DetailsFragment extends Fragment implements CryptoPresenter.CryptoView {

    public DetailsFragment() {
        super(R.layout.new_crypto_details_layout);
    }
}
