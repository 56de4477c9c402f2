/*
 * Drives a welcome screen's view through activity lifecycle callbacks and runs a social sign-in
 * that ends in an auth action check. setView must come first, because it stores the view and
 * builds the Google sign-in helper. onBackPressed and onRestart start sign-in, and
 * onActivityResult hands the result back to the helper. The helper answers through callbacks built
 * with this presenter. Credentials go to proceedSsoAuth, which launches detectAction, and the
 * interactor replies through callbacks such as openSignUp, openSignIn and showThrottlingError.
 */
package com.server.auditor.ssh.client.presenters

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.auth2.SocialSignInHelper
import com.server.auditor.ssh.client.auth2.SocialSignInHelper.SignInCallback
import com.server.auditor.ssh.client.interactors.auth.FirebaseDetectActionInteractor
import com.server.auditor.ssh.client.interactors.auth.FirebaseDetectActionInteractor.DetectActionCallback
import com.server.auditor.ssh.client.presenters.ActivityPresenter.ActivityView
import com.server.auditor.ssh.client.repositories.auth.AuthRemoteSource
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class WelcomePresenter : ViewModel(), ActivityPresenter, DetectActionCallback, SignInCallback {
    companion object{
        var onboardingKey = "onboarding"

        // Request code for the Google sign-in intent
        private const val RC_SIGN_IN = 7837
    }
    /**
     * Set only by setView; any callback that reads view before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: ActivityView
    /**
     * Stays null when the view given to setView is not an Activity, which turns every helper call
     * in this class into a no-op.
     */
    private var googleSignInHelper: SocialSignInHelper? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Shared by the error callbacks: the view is finished first, then given the message.
     */
    private fun showError(message: String) {
        view.finishView()
        view.showMessage(message)
    }

    /**
     * A one-thread dispatcher for the remote auth source, so its work runs on a single thread;
     * onCleared closes it to release that thread.
     */
    private val authDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Built at construction with this presenter as its callback; the lambda defers reading the API
     * key from AppSettings until ApiClient invokes it.
     */
    private val authInteractor = FirebaseDetectActionInteractor(
        AuthRemoteSource(
            ApiClient { AppSettings.getInstance().apiKey },
            authDispatcher,
            Gson()
        ),
        this
    )

    override fun onCleared() {
        super.onCleared()
        authDispatcher.close()
    }


    override fun onCreate() {
        markOnboardingShown()
        AppSettings.getInstance().setAccountPlan("Free")
        AnalyticsTracker.getInstance().trackWelcomeSkipped()
    }

    override fun onStart() {
        view.refreshView()
        view.showLoading()
    }

    private fun initGoogleSignIn() {
        // Only an Activity view gets a helper; otherwise googleSignInClient is read from a null
        // helper and stays null too.
        if (view is Activity) {
            googleSignInHelper = SocialSignInHelper(view as Activity, this)
            googleSignInHelper?.signOut()
        }
        googleSignInClient = googleSignInHelper?.googleSignInClient
        googleSignInClient?.signOut()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored; for 7837 progress is shown even when no helper exists
        // to handle the data.
        if (requestCode == RC_SIGN_IN) {
            view.showProgress()
            googleSignInHelper?.handleSignInResult(data)
        }
    }

    /**
     * detectAction runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
     * it finishes.
     */
    private fun proceedSsoAuth(firebaseIdToken: String, email: String, loginType: Int) {
        view.showProgress()
        googleSignInHelper?.signOut()
        viewModelScope.launch {
            authInteractor.detectAction(firebaseIdToken, email, loginType)
        }
    }

    override fun openSignUp(firebaseToken: String, email: String, loginType: Int) {
        view.finishView()
        view.showError(firebaseToken, email, loginType)
    }

    override fun openSignIn(
        firebaseToken: String,
        email: String,
        loginType: Int,
        isGoogleLogin: Boolean
    ) {
        view.finishView()
        view.showConfirm(firebaseToken, email, loginType, isGoogleLogin)
    }

    override fun onAppleCredentialsReady(token: String, email: String) {
        // Apple credentials are sent with login type 2, while onCredentialsReady sends Google
        // credentials with 1.
        proceedSsoAuth(token, email, 2)
    }

    override fun onCredentialsReady(token: String, email: String) {
        googleSignInClient?.signOut()
        proceedSsoAuth(token, email, 1)
    }

    override fun onSignInError(error: String) {
        showError(error)
    }

    override fun onSignInCancelled() {
        view.finishView()
    }

    override fun onSignInInProgress(message: String) {
        view.showToast(message)
    }

    override fun showThrottlingError(secondsRemaining: Int) {
        // The remaining seconds are the single format argument, e.g. 90 is passed as is into the
        // throttling string, which is then reported through showError.
        val message = TermiusApplication.getTermiusAppContext().getString(
            R.string.two_factor_security_token_throttled_mm_ss,
            secondsRemaining
        )
        showError(message)
    }

    override fun onSignInFailed(error: String) {
        showError(error)
    }

    override fun showMessage(error: String) {
        showError(error)
    }

    override fun onPause() {
        view.refreshView()
        view.closeView()
    }

    override fun onStop() {
        view.refreshView()
        view.hideConfirm()
    }

    override fun onNewIntent(intent: Intent?) {
        markOnboardingShown()
        view.openIntent(intent)
    }

    override fun onBackPressed() {
        // Does nothing when setView set up no Google client; otherwise its sign-in intent is
        // started with RC_SIGN_IN, so onActivityResult picks up the result.
        googleSignInClient?.let {
            view.startActivityForResult(it.signInIntent, RC_SIGN_IN)
        }
    }

    override fun onDestroy() {
        view.finishView()
    }

    override fun onResume() {
        view.hideLoading()
    }

    private fun markOnboardingShown() {
        AppSettings.getInstance().setOnboardingCompleted(true)
    }

    override fun onCancel() {
        showError(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
    }

    override fun setView(view: ActivityView) {
        // Must come before other calls, since initGoogleSignIn checks this stored view for being
        // an Activity.
        this.view = view
        AnalyticsTracker.getInstance().trackWelcomeShown()
        initGoogleSignIn()
        view.dismiss()
    }

    override fun onRestart() {
        googleSignInHelper?.startSignIn()
    }

}
