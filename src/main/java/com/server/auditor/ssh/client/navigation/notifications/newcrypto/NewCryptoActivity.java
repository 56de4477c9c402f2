/*
 * Hosts the flow's screens in one container and reports how the flow ended to the caller. On
 * creation it gets the activity-scoped view model, which the fragments also fetch through
 * requireActivity, and passes itself and the requested step to it. The presenter then swaps
 * screens through showScreen and ends the flow through closeFlow or finishFlow.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

/** Hosts the screens of the move to the new encryption; the view model decides which one shows. */
public final class NewCryptoActivity extends TransparentStatusBarActivity implements CryptoPresenter.MainView {

    public static final String EXTRA_STEP = "step";

    private CryptoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetching_account_activity_layout);
        presenter = new ViewModelProvider(this).get(NewCryptoViewModel.class);
        // This runs on every creation, including recreation after a rotation. When the extra is
        // missing, the flow starts at step 0.
        presenter.showMainScreen(this, getIntent().getIntExtra(EXTRA_STEP, 0));
    }

    @Override
    public void showScreen(CryptoPresenter.CryptoView cryptoView) {
        // The view must also be a Fragment, or the cast throws ClassCastException. replace drops
        // whatever screen was in the container before.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.fragment_container, (Fragment) cryptoView)
                .commit();
    }

    /** The setup is checked again, with the loading screen on top. */
    @Override
    public void showLoading() {
        presenter.onSyncStarted();
    }

    @Override
    public void showMessage() {
        Toast.makeText(this, R.string.new_crypto_refreshing, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeFlow() {
        // A dropped flow returns RESULT_CANCELED and finishFlow returns RESULT_OK, so the caller
        // can tell the two outcomes apart.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void finishFlow() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
