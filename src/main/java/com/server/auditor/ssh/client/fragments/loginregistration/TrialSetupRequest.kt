/*
 * Shows the trial setup screen and forwards its button press, sync switch changes and back presses
 * to a TrialSetupRequestPresenter. The presenter answers through finishTrialSetup, which hands a
 * Boolean to the previous back stack entry and pops this screen. Listeners are attached only once
 * initView's block runs in the started state.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Context
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.auth.TrialSetupView
import com.server.auditor.ssh.client.presenters.auth.TrialSetupRequestPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TrialSetupRequest : MvpAppCompatFragment(R.layout.activity_lucky_login), TrialSetupView {
    private val presenter by moxyPresenter {
        TrialSetupRequestPresenter()
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        with(requireActivity()) {
            // The callback is bound to this fragment's lifecycle, so back presses reach the
            // presenter only while the fragment exists.
            onBackPressedCallback = onBackPressedDispatcher.addCallback(this@TrialSetupRequest) {
                presenter.onBackPressed()
            }
            onBackPressedCallback.isEnabled = true
        }
    }

    /**
     * The switch listener reports each change with the new checked value. Attaching a listener
     * does not fire it, so the switch's initial state is never sent.
     */
    private fun setClickListeners() {
        (view?.findViewById<View>(ViewIds.login_button) as MaterialButton)
            .setOnClickListener {
                presenter.onTrialSetupFinished()
            }
        (view?.findViewById<View>(ViewIds.syncSwitch) as SwitchCompat)
            .setOnCheckedChangeListener { _, isChecked ->
                presenter.onSwitchSyncKeysAndPasswordsToggle(isChecked)
            }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            setClickListeners()
        }
    }

    override fun finishTrialSetup(result: Boolean) {
        lifecycleScope.launchWhenStarted {
            val navController = findNavController()
            // The Boolean is stored under TRIAL_SETUP_REQUEST_RESULT_KEY for the previous
            // destination to read. Without a previous entry, the value is dropped but the pop
            // still happens.
            navController.previousBackStackEntry?.savedStateHandle?.set(
                TRIAL_SETUP_REQUEST_RESULT_KEY,
                result
            )
            navController.popBackStack()
        }
    }

    override fun navigateUp() {

    }

    companion object {
        /**
         * This must match the key the previous destination observes in its savedStateHandle.
         */
        const val TRIAL_SETUP_REQUEST_RESULT_KEY = "trial_setup_request_result_key"
    }
}
