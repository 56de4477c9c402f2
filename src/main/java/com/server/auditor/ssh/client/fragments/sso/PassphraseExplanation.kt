/*
 * Fragment screen that explains the encryption passphrase step, backed by a Moxy presenter built
 * from the navigation arguments. The presenter drives the screen through the PassphraseView
 * methods. initView sets the title, makes the "learn more" part of the description clickable and
 * wires the buttons. Taps and system back go to the presenter, which replies by navigating to
 * sign-up, opening the encryption link or navigating up. Navigating up cancels and finishes the
 * host activity. Each view method defers its work with launchWhenStarted, so the view and
 * navigation are touched only while the fragment is at least started.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.auth.PassphraseView
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpanHelper
import com.server.auditor.ssh.client.presenters.auth.sso.PassphraseExplanationPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class PassphraseExplanation : MvpAppCompatFragment(R.layout.passphrase_explanation),
    PassphraseView {

    /**
     * Read lazily from the fragment arguments, first when the presenter factory below runs.
     */
    private val args by navArgs<PassphraseExplanationArgs>()
    /**
     * Assigned in onAttach; reading it before then throws.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Moxy calls this factory only when it needs a new presenter, which then holds the email,
     * token, auth and feature values from the arguments.
     */
    private val presenter by moxyPresenter {
        PassphraseExplanationPresenter(
            args.emailKey,
            args.firebaseTokenKey,
            args.authType,
            args.featureType
        )
    }

    private fun initDescription() {
        val descriptionText = SpannableStringBuilder(
            getString(R.string.data_encryption_explanation_second_argument_description)
        )
        val learnMoreText = getString(R.string.learn_more_highlight)
        SpanHelper.setClickableSpan(
            descriptionText,
            learnMoreText,
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.onPassphraseLearnMoreButtonClicked()
                }
            }
        )
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // "learn more" text would do nothing.
        requireView().findViewById<TextView>(ViewIds.second_argument_description).movementMethod =
            LinkMovementMethod.getInstance()
        // SPANNABLE keeps the clickable span attached to the displayed text.
        requireView().findViewById<TextView>(ViewIds.second_argument_description)
            .setText(descriptionText, TextView.BufferType.SPANNABLE)
    }

    private fun initButtons() {
        requireView().findViewById<MaterialButton>(ViewIds.continue_button).setOnClickListener {
            presenter.onContinueButtonClicked()
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button)
            .setOnClickListener { presenter.onBackPressed() }
    }

    override fun initView() {
        // Suspends until the lifecycle reaches STARTED, so requireView and findViewById have a
        // view to work on.
        lifecycleScope.launchWhenStarted {
            showInfo()
            initDescription()
            initButtons()
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            finishFlow()
        }
    }

    override fun showInfo() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title).text =
                if (resources.getBoolean(R.bool.isTablet)) {
                    getString(R.string.set_encryption_passphrase_title)
                } else {
                    getString(R.string.set_encryption_passphrase_short_title)
                }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bound to this fragment's lifecycle, so it is removed when the fragment is destroyed.
        // Until then back presses go to the presenter instead of the default handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun navigateToSignUpScreen(
        email: String,
        firebaseToken: String,
        authType: Int,
        featureType: Int
    ) {
        // Deferred like the other view methods, so the navigation happens only while the fragment
        // is started.
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(
                PassphraseExplanationDirections.actionPassphraseExplanationToSingleSignOnSignUp(
                    email,
                    firebaseToken,
                    authType,
                    featureType
                )
            )
        }
    }

    override fun openPassphraseExplanationLink() {
        lifecycleScope.launchWhenStarted {
            val url = getString(R.string.learn_more_about_encryption_link)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // resolveActivity returns null when no installed app can view the URL. A dialog then
            // shows the URL text instead.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(context)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * Ends the whole flow with RESULT_CANCELED by finishing the activity, not by popping this
     * fragment.
     */
    fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            with(requireActivity()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }
}
