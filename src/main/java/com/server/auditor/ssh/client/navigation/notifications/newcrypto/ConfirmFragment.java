package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

/** Confirms that nothing else has to be updated first, then the flow goes on by itself. */
public final class ConfirmFragment extends Fragment implements CryptoPresenter.ConfirmView {

    public ConfirmFragment() {
        super(R.layout.new_crypto_confirm_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class).attachConfirmView(this);
    }

    @Override
    public void showContent() {
        requireView().findViewById(ViewIds.progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpenLink() {
        ((TextView) requireView().findViewById(ViewIds.message)).setText(R.string.new_crypto_nothing_to_update);
    }

    @Override
    public void onAcceptTerms() {
        ((TextView) requireView().findViewById(ViewIds.title)).setText(R.string.new_crypto_ready);
    }

    @Override
    public void onDecline() {
        View view = getView();
        if (view != null) view.findViewById(ViewIds.progress).setVisibility(View.GONE);
    }
}
