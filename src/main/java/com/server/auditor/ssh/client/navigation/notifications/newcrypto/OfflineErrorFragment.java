/*
 * Error screen with a close button and a retry button. It inflates its own layout and, in
 * onViewCreated, fetches the activity-scoped NewCryptoViewModel as its CryptoPresenter and
 * registers through attachOfflineErrorView. showContent later binds both buttons, so taps become
 * presenter.onCloseClicked() or onRetryClicked().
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

public final class OfflineErrorFragment extends Fragment implements CryptoPresenter.OfflineErrorView {

    /**
     * Null until onViewCreated runs. Both click handlers throw
     * UninitializedPropertyAccessException if it is still unset.
     */
    private CryptoPresenter presenter;

    private static final void onCloseClicked(OfflineErrorFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        CryptoPresenter cryptoPresenter = fragment.presenter;
        if (cryptoPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        cryptoPresenter.onCloseClicked();
    }

    /**
     * The clicked view is unused; only the fragment is needed to reach its presenter.
     */
    private static final void onRetryClicked(OfflineErrorFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        CryptoPresenter cryptoPresenter = fragment.presenter;
        if (cryptoPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        cryptoPresenter.onRetryClicked();
    }

    /**
     * Called through the OfflineErrorView interface. It reads getView() at call time, so the
     * layout must already be inflated, which holds once onViewCreated has attached this view.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.offline_error_fragment_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Shares the one NewCryptoViewModel instance with the flow's other fragments in the same
        // activity.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requireActivity())[NewCryptoViewModel::class.java]");
        CryptoPresenter newCryptoViewModel = (CryptoPresenter) viewModel;
        this.presenter = newCryptoViewModel;
        if (newCryptoViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        newCryptoViewModel.attachOfflineErrorView(this);
    }
}
