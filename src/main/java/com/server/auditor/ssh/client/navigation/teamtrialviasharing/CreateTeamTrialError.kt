/*
 * Shows the error screen of the team trial creation flow. A presenter built from the navigation
 * argument's sharing data gets the retry, close and back events, and calls back into the
 * fragment's navigation methods. Those methods either pop back to the loading screen and go one
 * step further up, end the activity with a canceled result, or open the loading screen again with
 * the same data. Each UI action waits for the resumed state through launchWhenResumed, and the
 * back callback lives from onCreate to onDestroy.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialErrorView
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialErrorPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialError : MvpAppCompatFragment(R.layout.create_team_trial_error), CreateTeamTrialErrorView {
    private val args: CreateTeamTrialErrorArgs by navArgs()

    /**
     * Created lazily by moxyPresenter, so args are read only when the presenter is first needed,
     * after navigation arguments are available.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialErrorPresenter(args.createTeamTrialSharingData)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun initView() {
        // Listeners are attached only after the fragment is resumed, when its view has been
        // inflated.
        lifecycleScope.launchWhenResumed {
            (view?.findViewById<View>(ViewIds.retry_button) as MaterialButton)
                .setOnClickListener {
                    presenter.retryButtonOnClick()
                }
            (view?.findViewById<View>(ViewIds.close_button) as AppCompatImageView)
                .setOnClickListener {
                    presenter.closeButtonOnClick()
                }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenResumed {
            with(findNavController()) {
                // Passing false keeps the loading destination and drops everything above it, so
                // the following navigateUp leaves the loading screen itself.
                popBackStack(R.id.createTeamTrialLoading, false)
                navigateUp()
            }
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenResumed {
            with(requireActivity()) {
                // The canceled result tells the calling activity that no team trial was created.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun retryLastServerRequest(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenResumed {
            // The same sharing data goes back to the loading screen, so the request runs again
            // with identical input.
            findNavController().navigate(
                CreateTeamTrialErrorDirections.actionCreateTeamTrialErrorToCreateTeamTrialLoading(
                    createTeamTrialSharingData
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as owner, so back presses reach the presenter instead of
        // the default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Removed explicitly before destruction so the activity's dispatcher no longer holds this
        // callback.
        onBackPressedCallback.remove()
        super.onDestroy()
    }
}
