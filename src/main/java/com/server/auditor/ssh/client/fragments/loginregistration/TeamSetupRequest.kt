/*
 * Presents the team-account choices shown after a login and hands every user action to a
 * TeamSetupRequestPresenter built from the AuthResponseModel in the navigation arguments. The
 * presenter drives the screen back through the TeamSetupView callbacks, and each callback is
 * wrapped in a lifecycle-aware coroutine so it runs only once the fragment has reached the
 * required state. There are two exits. finishTeamSetup returns the auth response to the previous
 * back stack entry and pops this screen, while finishFlow cancels and closes the whole activity.
 * initView must run before showProgressDialog or hideProgressDialog, because it creates the
 * lateinit progressDialogBuilder they use.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.auth.TeamSetupView
import com.server.auditor.ssh.client.presenters.auth.TeamSetupRequestPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TeamSetupRequest: MvpAppCompatFragment(R.layout.team_login_activity_layout), TeamSetupView {

    private val args: AuthResponseArgs by navArgs()

    /**
     * Built lazily on first access, so the navigation argument is read only then.
     */
    private val presenter by moxyPresenter { TeamSetupRequestPresenter(args.authResponseModel) }

    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        with(requireActivity()) {
            // Passing this fragment as lifecycle owner removes the callback when the fragment is
            // destroyed. While it is enabled, back presses go to the presenter instead of the
            // default back handling.
            onBackPressedCallback = onBackPressedDispatcher.addCallback(this@TeamSetupRequest) {
                presenter.onBackPressed()
            }
            onBackPressedCallback.isEnabled = true
        }
    }

    /**
     * Called only from initView's started-state block, when the inflated view is available for the
     * lookups. Each of the three buttons forwards one action to the presenter.
     */
    private fun setClickListeners() {
        (view?.findViewById<View>(ViewIds.add_data_to_team_account) as MaterialButton).setOnClickListener {
            presenter.onAddDataToTeamAccountButtonClicked()
        }
        (view?.findViewById<View>(ViewIds.delete_data_from_device) as MaterialButton).setOnClickListener {
            presenter.onDeleteDataButtonClicked()
        }
        (view?.findViewById<View>(ViewIds.dismiss_team_login) as MaterialButton).setOnClickListener {
            presenter.onLogoutKeepingLocalData()
        }
    }

    private fun createProgressDialog() {
        // The dialog text is resolved once here and reused for every show.
        val progressDialogMessage = this.resources.getString(R.string.progressdialog_login)
        progressDialogBuilder = ProgressDialogBuilder(progressDialogMessage)
    }

    override fun finishTeamSetup(authResponseModel: AuthResponseModel) {
        lifecycleScope.launchWhenStarted {
            val navController = findNavController()
            // The previous destination reads the result under TEAM_SETUP_REQUEST_RESULT_KEY. If
            // there is no previous entry, nothing is stored, but the screen is still popped.
            navController.previousBackStackEntry?.savedStateHandle?.set(
                TEAM_SETUP_REQUEST_RESULT_KEY,
                authResponseModel
            )
            navController.popBackStack()
        }
    }

    override fun navigateUp() {

    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            setClickListeners()
            createProgressDialog()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            // The guard stops repeated progress callbacks from showing the dialog twice.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    fun hideProgressDialog() {
        // This waits for RESUMED, not STARTED, so a hide requested while paused is deferred until
        // the fragment resumes.
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            with(requireActivity()) {
                // The calling activity receives RESULT_CANCELED as this flow's outcome.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // The isInitialized check covers destruction before initView's block ran. Dismissing a
        // visible dialog here keeps it from outliving the fragment.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun showDeleteDataDialog() {
        lifecycleScope.launchWhenStarted {
            // Only OK forwards to the presenter. Cancel, back or touching outside simply closes
            // the dialog with no presenter call.
            val alertDialog = AlertDialog.Builder(requireActivity())
                .setTitle(R.string.team_subscription_login_delete_dialog_title)
                .setMessage(R.string.team_subscription_login_delete_dialog_message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    presenter.onDeleteDataAndContinueLoginButtonClicked()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
            alertDialog.show()
        }
    }

    companion object {
        /**
         * This must match the key the previous destination uses to read the result from its
         * savedStateHandle.
         */
        const val TEAM_SETUP_REQUEST_RESULT_KEY = "team_setup_request_result_key"
    }
}
