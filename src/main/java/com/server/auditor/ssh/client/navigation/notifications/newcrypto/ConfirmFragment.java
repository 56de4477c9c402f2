package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

/**
 * Confirms that a forgotten passphrase is replaced by a new one. The device check may also report
 * here; its answer can come after this screen is gone.
 */
public final class ConfirmFragment extends Fragment implements CryptoPresenter.ConfirmView {

    public ConfirmFragment() {
        super(R.layout.new_crypto_confirm_layout);
    }

    private CryptoPresenter presenter;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        presenter = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        presenter.attachConfirmView(this);
    }

    /** A new passphrase is set with a code e-mailed to the account. */
    @Override
    public void showContent() {
        View view = getView();
        if (view != null) view.findViewById(ViewIds.continue_button).setOnClickListener(v -> presenter.onCodeSent());
    }

    private void setText(int id, int text) {
        View view = getView();
        if (view != null) ((TextView) view.findViewById(id)).setText(text);
    }

    @Override
    public void onOpenLink() {
        setText(ViewIds.message, R.string.new_crypto_nothing_to_update);
    }

    @Override
    public void onAcceptTerms() {
        setText(ViewIds.title, R.string.new_crypto_ready);
    }

    @Override
    public void onDecline() {
        View view = getView();
        if (view != null) view.findViewById(ViewIds.continue_button).setEnabled(false);
    }
}
