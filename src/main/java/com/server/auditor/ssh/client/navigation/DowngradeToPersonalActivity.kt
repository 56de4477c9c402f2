/*
 * Shows a downgrade screen whose state is driven by a ViewModel seen through TeamTrialContract,
 * with this activity registered as its view in onCreate. The presenter calls back to swap the
 * fragment in one container, or to set a result and close. Back presses go to the presenter.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialContract
import kotlinx.coroutines.launch

class DowngradeToPersonalActivity : TransparentStatusBarActivity(), TeamTrialContract.TeamTrialView {

    private lateinit var presenter: TeamTrialContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.downgrade_to_personal_activity_layout)

        // A ViewModelProvider tied to this activity returns the same instance across configuration
        // changes, so the new activity re-registers itself below.
        presenter = ViewModelProvider(
            this
        ).get(DowngradeToPersonalViewModel::class.java)

        presenter.setTrialListener(this)
    }

    override fun finishWithSuccess() {
        // lifecycleScope runs on the main thread and cancels once the activity is destroyed, so
        // callbacks may come from any thread.
        lifecycleScope.launch {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showProgressView() {
        lifecycleScope.launch {
            // replace drops whichever fragment is showing, so only one state view is visible.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.fragment_container, ProgressFragment())
                .commit()
        }
    }

    override fun showOopsView() {
        lifecycleScope.launch {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.fragment_container, OopsFragment())
                .commit()
        }
    }

    override fun showOfflineView() {
        lifecycleScope.launch {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.fragment_container, OfflineFragment())
                .commit()
        }
    }

    override fun finishWithFail() {
        lifecycleScope.launch {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * super is not called, so back alone never closes the activity; only the two finish callbacks
     * do.
     */
    override fun onBackPressed() {
        lifecycleScope.launch {
            presenter.onTrialEnded()
        }
    }
}
