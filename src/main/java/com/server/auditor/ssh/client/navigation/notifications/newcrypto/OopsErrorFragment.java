/*
 * Error screen whose retry and close buttons are forwarded to the shared presenter. onCreateView
 * inflates oops_error_fragment_layout. onViewCreated obtains the activity-scoped
 * NewCryptoViewModel as a CryptoPresenter and passes this fragment to attachOopsErrorView.
 * showContent, invoked afterwards, installs the two click listeners.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class OopsErrorFragment extends Fragment implements CryptoPresenter.OopsErrorView {

    /**
     * Assigned once in onViewCreated and read by the static click handlers, which throw
     * UninitializedPropertyAccessException when it is null.
     */
    private CryptoPresenter presenter;

    /**
     * Static handler that receives the fragment explicitly and turns a close tap into
     * presenter.onCloseClicked().
     */
    private static final void onCloseClicked(OopsErrorFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        CryptoPresenter cryptoPresenter = fragment.presenter;
        if (cryptoPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        cryptoPresenter.onCloseClicked();
    }

    private static final void onRetryClicked(OopsErrorFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        CryptoPresenter cryptoPresenter = fragment.presenter;
        if (cryptoPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        cryptoPresenter.onRetryClicked();
    }

    /**
     * Looks both buttons up again from getView() on each call. Calling it twice replaces the
     * listeners instead of stacking them, since setOnClickListener keeps only one.
     */
    @Override
    public void showContent() {
        View view = getView();
        View retryButton = null;
        View closeButton = view == null ? null : view.findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(
                v -> onCloseClicked(this, v));
        View view2 = getView();
        if (view2 != null) {
            retryButton = view2.findViewById(ViewIds.retry_button);
        }
        retryButton.setOnClickListener(
                v -> onRetryClicked(this, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflates without attaching, since the fragment manager inserts the returned view into
        // the container.
        return inflater.inflate(R.layout.oops_error_fragment_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Activity scope makes this the same presenter object that the flow's other screens talk
        // to.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requireActivity())[NewCryptoViewModel::class.java]");
        CryptoPresenter newCryptoViewModel = (CryptoPresenter) viewModel;
        this.presenter = newCryptoViewModel;
        if (newCryptoViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        newCryptoViewModel.attachOopsErrorView(this);
    }
}
