/*
 * Forwards the welcome screen's two buttons to the shared activity-scoped view model. Unlike the
 * other screens, it does not register itself as a view, so the presenter never calls back into it.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

/** The flow's first screen: what the new encryption is, and a button to start moving to it. */
public final class WelcomeFragment extends Fragment implements CryptoPresenter.CryptoView {

    public WelcomeFragment() {
        super(R.layout.new_crypto_welcome_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Both click handlers capture this local reference. Continue starts the same sync that
        // NewCryptoActivity.showLoading starts.
        CryptoPresenter presenter = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        view.findViewById(ViewIds.continue_button).setOnClickListener(v -> presenter.onSyncStarted());
        view.findViewById(ViewIds.close_button).setOnClickListener(v -> presenter.onCloseClicked());
    }
}
