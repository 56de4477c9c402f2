/*
 * Activity shell whose steps are driven by FetchingAccountPresenter. The presenter is a
 * FetchingAccountViewModel from ViewModelProvider, so it outlives configuration changes. It calls
 * the show*Step methods to swap the token, progress and error fragments, and the finishWith*
 * methods to close with a result. Back presses go to the presenter instead of closing the
 * activity. Access tokens arrive through a LiveData the presenter asks the activity to observe,
 * and each value is passed back to onAccessTokenReceived.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

public final class FetchingAccountActivity extends TransparentStatusBarActivity implements FetchingAccountPresenter.View {
  private FetchingAccountPresenter presenter;

  @Override
  public void showAccessTokenStep() {
    this.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, new AccessTokenFragment())
        .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
        .commit();
  }

  @Override
  public void showProgressStep() {
    this.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, new ProgressFragment2())
        .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
        .commit();
  }

  @Override
  public void observeAccessToken(LiveData<String> liveData) {
    Observer observer =
        new Observer() {
          @Override
          public final void onChanged(Object it) {
            String accessToken = (String) it;
            FetchingAccountActivity.this.presenter.onAccessTokenReceived(accessToken);
          }
        };
    // With the activity as lifecycle owner, values are delivered only while it is started, and the
    // observer is removed when it is destroyed.
    liveData.observe(this, observer);
  }

  @Override
  public void showErrorStep() {
    this.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, new ErrorFragment())
        .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
        .commit();
  }

  @Override
  public void finishWithSuccess() {
    // -1 is Activity.RESULT_OK.
    this.setResult(-1);
    this.finish();
  }

  @Override
  public void finishWithCancel() {
    // 0 is Activity.RESULT_CANCELED.
    this.setResult(0);
    this.finish();
  }

  @Override
  public void onBackPressed() {
    // super is not called, so Back only closes the screen if the presenter calls finishWithCancel
    // or finishWithSuccess.
    this.presenter.handleBackPress();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.fetching_account_activity_layout);
    ViewModel viewModel = new ViewModelProvider(this).get(FetchingAccountViewModel.class);
    // The cast requires FetchingAccountViewModel to implement FetchingAccountPresenter.
    this.presenter = (FetchingAccountPresenter) viewModel;
    // Called on every creation so a retained presenter talks to the current activity instance.
    this.presenter.attachView(this);
  }
}
