/*
 * Shows the welcome screen and serves as the view for a presenter obtained from ViewModelProvider.
 * The presenter calls the overridden view methods, and most of them run their UI work in a
 * lifecycleScope coroutine that waits until the activity is at least created (started, for
 * dismiss). Several callbacks build a LoginActivity intent from an action string, the theme from
 * getExtraTheme and a navigation args bundle, then launch it through one shared result launcher
 * whose data goes back to the presenter. Button listeners and the progress dialog are set up only
 * when the presenter calls dismiss, and each click forwards to one presenter method. Results from
 * startGoogleSignInProcess come back through onActivityResult instead.
 */
package com.server.auditor.ssh.client.onboarding

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.sso.PassphraseExplanationArgs
import com.server.auditor.ssh.client.fragments.sso.SingleSignOnSignInArgs
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.navigation.auth.LoginArgs
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs
import com.server.auditor.ssh.client.presenters.ActivityPresenter
import com.server.auditor.ssh.client.presenters.WelcomePresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder

class WelcomeActivity : TransparentStatusBarActivity(), ActivityPresenter.ActivityView {
    /**
     * Assigned in onCreate, and every override and click handler calls it, so none of them may run
     * before onCreate.
     */
    private lateinit var presenter: ActivityPresenter
    /**
     * Stays null until dismiss runs, so showProgress and finishView do nothing before then.
     */
    private var progressDialog: ProgressDialogBuilder? = null
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started; showLoading, showConfirm, showError and hideConfirm all launch
     * through it.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleActivityResult(it)
    }

    /**
     * RESULT_OK (-1) and RESULT_CANCELED (0) are not forwarded; only codes 1 and 2 pass their
     * data, which may be null, to presenter.onNewIntent.
     */
    private fun handleActivityResult(result: ActivityResult) {
        // 1: logged in, 2: logged in with a trial account
        if (result.resultCode == 1 || result.resultCode == 2) {
            presenter.onNewIntent(result.data)
        }
    }

    private fun setCreateAccountHint() {
        val createAccountHintView = findViewById<TextView>(R.id.create_account_hint)

        if (createAccountHintView != null) {
            //create a color span
            val hint = getString(R.string.create_a_free_account_to_sync_your_data_to_all_devices)
            val spanText = getString(R.string.all_devices)
            // The colored range is the last spanText.length characters of hint, so the hint must
            // end with the all_devices text; for example, a 50-character hint and an 11-character
            // span text color characters 39 to 50.
            val spanStart = hint.length - spanText.length
            val spanEnd = hint.length

            val span = ForegroundColorSpan(ContextCompat.getColor(createAccountHintView.context, R.color.palette_green))
            //set color span
            val spannableString = SpannableStringBuilder(hint)
            // With the exclusive-exclusive flag, text later inserted at either edge of the range
            // is not colored.
            spannableString.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            createAccountHintView.setText(spannableString, TextView.BufferType.SPANNABLE)
        }
    }

    private fun applyOrientation() {
        // A tablet may rotate freely, while other devices are fixed to portrait.
        this.requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The layout must contain all five ids, because findViewById results are used without null
     * checks; hideLoading and refreshView toggle the same five buttons.
     */
    private fun setupButtonListeners() {
        findViewById<TextView>(R.id.login_button)
            .setOnClickListener { view -> onLoginClick(view) }
        findViewById<MaterialButton>(R.id.create_account_button)
            .setOnClickListener { view -> onCreateAccountClick(view) }
        findViewById<TextView>(R.id.without_account_button)
            .setOnClickListener { view -> onWithoutAccountClick(view) }
        findViewById<MaterialButton>(R.id.sign_in_with_google_button)
            .setOnClickListener { view -> onSignInWithGoogleClick(view) }
        findViewById<MaterialButton>(R.id.sign_in_with_apple_button)
            .setOnClickListener { view -> onSignInWithAppleClick(view) }
    }

    /**
     * The click handlers ignore their view and call presenter lifecycle-named methods: login calls
     * onStart, create account calls onStop, without account calls onPause, Google calls
     * onBackPressed and Apple calls onRestart.
     */
    private fun onLoginClick(view: View) {
        presenter.onStart()
    }

    private fun onCreateAccountClick(view: View) {
        presenter.onStop()
    }

    private fun onWithoutAccountClick(view: View) {
        presenter.onPause()
    }

    private fun onSignInWithGoogleClick(view: View) {
        presenter.onBackPressed()
    }

    private fun onSignInWithAppleClick(view: View) {
        presenter.onRestart()
    }

    override fun dismiss() {
        // This block waits for STARTED, which is stricter than the CREATED that the other
        // callbacks wait for.
        lifecycleScope.launchWhenStarted {
            setCreateAccountHint()
            setupButtonListeners()

            progressDialog = ProgressDialogBuilder(getString(R.string.progressdialog_login))
        }
    }

    override fun showLoading() {
        lifecycleScope.launchWhenCreated {
            // Starts the login flow with the feature type given in the args bundle.
            val intent = Intent(this@WelcomeActivity, LoginActivity::class.java).apply {
                action = "loginFlowAction"
                putExtra("extraTheme", getExtraTheme())
                // 109: feature type of the welcome screen
                val args = LoginArgs.Builder()
                    .setFeatureType(109)
                    .build()
                putExtras(args.toBundle())
            }

            resultLauncher.launch(intent)
        }
    }

    override fun showConfirm(token: String, email: String, authMethod: Int, isLinking: Boolean) {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(this@WelcomeActivity, LoginActivity::class.java).apply {
                action = "singleSignOnFlowAction"
                putExtra("extraTheme", getExtraTheme())
                // The same single sign-on action opens LoginActivity at destination 1 with sign-in
                // args here, and at destination 0 with passphrase explanation args in showError.
                putExtra("navigationStartDestination", 1)
                val args = SingleSignOnSignInArgs.SingleSignOnSignInArgsBuilder(email, token, authMethod)
                    .setIsLinking(isLinking)
                    .build()
                    .toBundle()
                putExtras(args)
            }

            resultLauncher.launch(intent)
        }
    }

    override fun showError(token: String, email: String, authMethod: Int) {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(this@WelcomeActivity, LoginActivity::class.java).apply {
                action = "singleSignOnFlowAction"
                putExtra("extraTheme", getExtraTheme())
                putExtra("navigationStartDestination", 0)
                // The fourth argument passes the same feature type that showLoading and
                // hideConfirm set through their builders.
                val args = PassphraseExplanationArgs.PassphraseExplanationArgsBuilder(email, token, authMethod, 109)
                    .build()
                    .toBundle()
                putExtras(args)
            }

            resultLauncher.launch(intent)
        }
    }

    override fun hideConfirm() {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(this@WelcomeActivity, LoginActivity::class.java).apply {
                action = "registrationFlowAction"
                putExtra("extraTheme", getExtraTheme())
                // Requests a trial account, which is why result code 2 is accepted in
                // handleActivityResult.
                val args = RegistrationArgs.Builder()
                    .setFeatureType(109)
                    .setNeedTrialAccount(true)
                    .build()
                putExtras(args.toBundle())
            }

            resultLauncher.launch(intent)
        }
    }

    override fun hideLoading() {
        lifecycleScope.launchWhenCreated {
            findViewById<TextView>(R.id.login_button).isEnabled = true
            findViewById<MaterialButton>(R.id.create_account_button).isEnabled = true
            findViewById<TextView>(R.id.without_account_button).isEnabled = true
            findViewById<MaterialButton>(R.id.sign_in_with_google_button).isEnabled = true
            findViewById<MaterialButton>(R.id.sign_in_with_apple_button).isEnabled = true
        }
    }

    override fun openIntent(intent: Intent?) {
        lifecycleScope.launchWhenCreated {
            // setResult must come before finish, or the caller does not receive the intent.
            this@WelcomeActivity.setResult(RESULT_OK, intent)
            this@WelcomeActivity.finish()
        }
    }

    override fun refreshView() {
        lifecycleScope.launchWhenCreated {
            // Disables the same buttons that hideLoading enables again, so clicks cannot reach the
            // presenter while this state lasts.
            findViewById<TextView>(R.id.login_button).isEnabled = false
            findViewById<MaterialButton>(R.id.create_account_button).isEnabled = false
            findViewById<TextView>(R.id.without_account_button).isEnabled = false
            findViewById<MaterialButton>(R.id.sign_in_with_google_button).isEnabled = false
            findViewById<MaterialButton>(R.id.sign_in_with_apple_button).isEnabled = false
        }
    }

    override fun showProgress() {
        lifecycleScope.launchWhenCreated {
            progressDialog?.show(this@WelcomeActivity)
        }
    }

    override fun finishView() {
        lifecycleScope.launchWhenCreated {
            progressDialog?.dismiss()
        }
    }

    override fun showMessage(message: String) {
        lifecycleScope.launchWhenCreated {
            // showMessage uses the error style and showToast uses the info style, and both are
            // anchored to welcome_layout.
            SnackbarHelper.builder.error(
                this@WelcomeActivity,
                findViewById(R.id.welcome_layout),
                message,
                Snackbar.LENGTH_LONG
            )
                .show()
        }
    }

    override fun showToast(message: String) {
        lifecycleScope.launchWhenCreated {
            SnackbarHelper.builder.info(
                this@WelcomeActivity,
                findViewById(R.id.welcome_layout),
                message,
                Snackbar.LENGTH_LONG
            )
                .show()
        }
    }

    override fun closeView() {
        lifecycleScope.launchWhenCreated {
            // This goes through the overridden onBackPressed, so presenter.onCreate also runs
            // before the activity goes back.
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is requested before the superclass creates the activity.
        applyOrientation()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome)

        // ViewModelProvider returns the same presenter instance across configuration changes for
        // this activity, so setView rebinds it to the new activity each time.
        presenter = ViewModelProvider(this).get(WelcomePresenter::class.java)
        presenter.setView(this)
    }

    override fun onBackPressed() {
        lifecycleScope.launchWhenCreated {
            // The presenter is notified first, and then the default back handling runs; both
            // happen inside the coroutine.
            presenter.onCreate()
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The presenter is released while the activity is still valid, before the superclass tears
        // it down.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun getExtraTheme(): Int {
        // This value is put in every LoginActivity intent under the extraTheme key.
        return 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from startActivityForResult calls, such as Google sign-in, come here and go to
        // the presenter together with their request code.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun startGoogleSignInProcess(intent: Intent, requestCode: Int) {
        lifecycleScope.launchWhenCreated {
            // This uses the caller's request code instead of resultLauncher, so the result comes
            // back through onActivityResult and not handleActivityResult.
            startActivityForResult(intent, requestCode)
        }
    }
}
