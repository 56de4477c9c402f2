/*
 * Shows how many devices and team members are stale, each as one plural line, and lets the user go
 * on. The fragment gets the activity-scoped view model, so it shares one presenter with the rest
 * of the flow, and registers itself with it. The presenter then calls showContent, the two counts
 * and the visibility switches. Each of these goes through requireView, so it must arrive while the
 * view exists.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject;
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject;

import java.util.List;

/** The devices and team members that still have to update their apps before the move. */
public final class IntroFragment extends Fragment implements CryptoPresenter.StaleItemsView {

    private CryptoPresenter presenter;

    public IntroFragment() {
        super(R.layout.new_crypto_stale_items_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The view model is scoped to the activity, not the fragment, so this is the same instance
        // that the hosting activity and the other screens get.
        presenter = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        presenter.attachStaleItemsView(this);
    }

    @Override
    public void showContent() {
        // The listener is set only here, so the continue button does nothing until the presenter
        // calls showContent.
        requireView().findViewById(ViewIds.continue_button).setOnClickListener(v -> presenter.onNextClicked());
    }

    private TextView text(int id) {
        return requireView().findViewById(id);
    }

    @Override
    public void showStaleDevices(List<StaleDeviceObject> list) {
        // The count is passed twice, once to pick the plural form and once to fill in the number,
        // so a list of 1 and a list of 3 can get different strings.
        text(ViewIds.devices_list).setText(getResources().getQuantityString(R.plurals.new_crypto_stale_devices, list.size(), list.size()));
    }

    @Override
    public void showStaleMembers(List<StaleMemberObject> list) {
        text(ViewIds.members_list).setText(getResources().getQuantityString(R.plurals.new_crypto_stale_members, list.size(), list.size()));
    }

    /** No stale device: its line is hidden. */
    @Override
    public void onRefreshStale() {
        text(ViewIds.devices_list).setVisibility(View.GONE);
    }

    /** No stale member: its line is hidden. */
    @Override
    public void onRemoveStale() {
        text(ViewIds.members_list).setVisibility(View.GONE);
    }

    @Override
    public void onStaleDone() {
        // Shows the devices line again after onRefreshStale has hidden it.
        text(ViewIds.devices_list).setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        text(ViewIds.members_list).setVisibility(View.VISIBLE);
    }
}
