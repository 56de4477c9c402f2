/*
 * A Moxy MVP fragment for inviting colleagues to a team. It forwards user actions to
 * InviteColleaguesAbstractPresenter: typed emails, invite clicks, role choice, the forced-2FA
 * switch, the copy-link button and back presses. It also implements TeamTrialView so the presenter
 * can drive the screen in return. Each view callback wraps its UI work in
 * lifecycleScope.launchWhenStarted, so it runs only once the fragment is at least started, and
 * looks up views through requireView every time. initView has to run before
 * updateInvitingMembersList, because only setupRecyclerView assigns the lateinit adapter.
 * Subclasses supply onInvitationLinkCopied and setupSubclassViews.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.invitation.TeamTrialView
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.presenters.teamtrial.InviteColleaguesAbstractPresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Abstract because the subclass decides what follows a link copy and which extra views to wire.
 */
abstract class InviteColleaguesAbstract :
    MvpAppCompatFragment(R.layout.team_invite_colleagues), TeamTrialView {

    companion object

    /**
     * Moxy creates this presenter and binds it to the fragment, which is the TeamTrialView it
     * calls back.
     */
    private val presenter by moxyPresenter {
        InviteColleaguesAbstractPresenter()
    }
    private lateinit var adapter: TeamMemberAdapter
    /**
     * Stays null until initView fetches the system service; while null, copyInvitationLink neither
     * writes the clip nor marks the button complete.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * The spinner's selected position is used as an index into this array, so positions map to
     * team_member_roles entries in order.
     */
    private val rolesList by lazy {
        resources.getStringArray(R.array.team_member_roles)
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the dispatcher only routes back
        // presses here while the fragment is started; the presenter then decides what back means.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher
            .addCallback(this) {
                presenter.onBackPressed()
            }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the callback from the activity's dispatcher once the fragment is gone.
        onBackPressedCallback.remove()
    }

    private val roleSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Passes the role string rather than the position, for example position 1 sends
            // rolesList[1].
            presenter.setRole(rolesList[position])
        }

        // Nothing to report when the selection is cleared.
        override fun onNothingSelected(p0: AdapterView<*>?) = Unit
    }

    private fun setupTwoFactorSwitch() =
        requireView().findViewById<SwitchCompat>(R.id.switch_2fa_forced).setOnClickListener {
            onTwoFactorSwitchClicked(it)
        }

    /**
     * Runs after the click has already toggled the switch, so isChecked is the requested new
     * state. The error label text and its retry action are prepared to match that direction, while
     * show2faErrorSection and hide2faErrorSection decide whether the label is visible.
     */
    private fun onTwoFactorSwitchClicked(view: View) =
        with(requireView().findViewById<SwitchCompat>(R.id.switch_2fa_forced)) {
            presenter.on2faSwitchStateChanged(isChecked)
            if (isChecked) {
                val text = getString(R.string.could_not_enable_forced_2fa)
                requireView().findViewById<AppCompatTextView>(R.id.error_title_2fa).text =
                    HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                requireView().findViewById<AppCompatTextView>(R.id.error_title_2fa)
                    .setOnClickListener { onEnable2faErrorClicked(it) }
            } else {
                val disable2faText = getString(R.string.could_not_disable_forced_2fa)
                requireView().findViewById<AppCompatTextView>(R.id.error_title_2fa).text =
                    HtmlCompat.fromHtml(disable2faText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                requireView().findViewById<AppCompatTextView>(R.id.error_title_2fa)
                    .setOnClickListener { onDisable2faErrorClicked(it) }
            }
        }

    private fun onEnable2faErrorClicked(view: View) = presenter.retryForce2FaEnabling()

    private fun onDisable2faErrorClicked(view: View) = presenter.retryForce2FaDisabling()

    private fun setupCopyLinkButton() =
        requireView().findViewById<ProgressButton>(R.id.copy_invitation_link)
            .setOnClickListener { onCopyLinkClicked(it) }

    /**
     * The button goes to its spinning state first; copyInvitationLink later marks it complete and
     * resetInvitationLinkButton returns it to default. The subclass hook runs as soon as the
     * presenter call returns, whether or not a link has reached the clipboard.
     */
    private fun onCopyLinkClicked(view: View) {
        requireView().findViewById<ProgressButton>(R.id.copy_invitation_link)
            .setIndeterminateButtonState()
        presenter.onCopyInvitationLinkButtonClicked()
        onInvitationLinkCopied()
    }

    abstract fun onInvitationLinkCopied()

    private fun setupInviteButton() =
        requireView().findViewById<MaterialButton>(R.id.invite_button)
            .setOnClickListener { onInviteClicked(it) }

    /**
     * Sends the raw field text; any validation is left to the presenter.
     */
    private fun onInviteClicked(view: View) =
        presenter.onAddAnotherMemberButtonClicked(
            requireView().findViewById<TextInputEditText>(R.id.invite_member_input_field).text.toString()
        )

    private fun setupInputField() =
        requireView().findViewById<TextView>(R.id.invite_member_input_field)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                // Fires on every edit with the whole current text. setText(null) in
                // clearInviteField also lands here, as an empty string.
                override fun afterTextChanged(p0: Editable?) =
                    presenter.onNewTeamMemberEntered(
                        requireView().findViewById<TextInputEditText>(R.id.invite_member_input_field).text.toString()
                    )

            })

    /**
     * Subclass views are set up last, after the base listeners are attached.
     */
    private fun setupViews() {
        setupCopyLinkButton()
        setupInputField()
        setupInviteButton()
        setupTwoFactorSwitch()
        // Once this listener is attached, a later initDefaultRole selection also reaches
        // presenter.setRole through onItemSelected.
        requireView().findViewById<AppCompatSpinner>(R.id.member_role_spinner)
            .onItemSelectedListener = roleSpinnerListener
        setupSubclassViews()
    }

    abstract fun setupSubclassViews()

    private fun setupRecyclerView() {
        // Gap in pixels taken from the dimension resource, passed to the item decoration below.
        val spacing: Int = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
        adapter = TeamMemberAdapter()
        requireView().findViewById<RecyclerView>(R.id.emails_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.emails_list).addItemDecoration(
            SpacingItemDecoration(
                0,
                spacing
            )
        )
        requireView().findViewById<RecyclerView>(R.id.emails_list).layoutManager =
            LinearLayoutManager(requireContext())
        // The adapter was just created, so itemCount is 0 and the empty stub shows until the first
        // list arrives.
        updateEmptyViewVisibility(adapter.itemCount == 0)
    }

    /**
     * true shows the empty-list stub and false hides it; subclasses may override this.
     */
    open fun updateEmptyViewVisibility(visibility: Boolean) {
        // Calls made while the fragment is stopped wait here and are applied once it starts again.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.invite_member_stub_view).isVisible = visibility
        }
    }

    override fun enable2faSwitcher() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<SwitchCompat>(R.id.switch_2fa_forced).isEnabled = true
        }
    }

    override fun start2faWheelSpinning() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(R.id.progress_wheel_2fa).spin()
        }
    }

    override fun set2faSwitcherAsUnchecked() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<SwitchCompat>(R.id.switch_2fa_forced).isChecked = false
        }
    }

    /**
     * Open, so subclasses can change how the continue button's label is set.
     */
    open fun updateContinueButtonLabel(label: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.continue_button).text = label
        }
    }

    override fun stop2faWheelSpinning() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(R.id.progress_wheel_2fa).stopSpinning()
        }
    }

    override fun updateInviteButtonState(isEnabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(R.id.invite_button).isEnabled = isEnabled
        }
    }

    override fun clearInviteField() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextInputEditText>(R.id.invite_member_input_field).setText(null)
        }
    }

    override fun set2faSwitcherAsChecked() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<SwitchCompat>(R.id.switch_2fa_forced).isChecked = true
        }
    }

    /**
     * Order matters: the adapter must exist before any list update, and listeners are attached
     * before focus moves to the email field. SHOW_IMPLICIT asks for the soft keyboard only as an
     * implicit request.
     */
    override fun initView() {
        lifecycleScope.launchWhenStarted {
            clipboardManager =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            setupRecyclerView()
            setupViews()
            requireView().findViewById<TextInputEditText>(R.id.invite_member_input_field).requestFocus()
            val inputMethodManager =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(
                requireView().findViewById(R.id.invite_member_input_field),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * The progress value is used directly as the spinner index.
     */
    override fun initDefaultRole(progress: Int) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatSpinner>(R.id.member_role_spinner).setSelection(progress)
        }
    }

    override fun disable2faSwitcher() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<SwitchCompat>(R.id.switch_2fa_forced).isEnabled = false
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun copyInvitationLink(linkUrl: String) {
        lifecycleScope.launchWhenStarted {
            clipboardManager?.let {
                // The first argument is only the clip's user-visible label; the copied text is
                // linkUrl.
                it.setPrimaryClip(ClipData.newPlainText("TeamMemberInvitationLink", linkUrl))
                requireView().findViewById<ProgressButton>(R.id.copy_invitation_link)
                    .setCompleteButtonState()
            }
        }
    }

    override fun resetInvitationLinkButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressButton>(R.id.copy_invitation_link)
                .setDefaultButtonState()
        }
    }

    override fun show2faErrorSection() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.error_title_2fa).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.alert_icon_2fa).visibility = View.VISIBLE
        }
    }

    override fun hide2faErrorSection() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.error_title_2fa).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.alert_icon_2fa).visibility = View.GONE
        }
    }

    /**
     * view?.let turns this into a no-op when the fragment has no view by the time it runs. Callers
     * that already run inside launchWhenStarted therefore nest a second launch.
     */
    override fun showErrorSnackBar(errorMessage: String) {
        lifecycleScope.launchWhenStarted {
            view?.let {
                SnackbarHelper.make(
                    it.context, it, errorMessage,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The wait in seconds is shown through formatAsMmSs inside the throttling message string.
     */
    override fun showThrottlingError(seconds: Int) {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(
                getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    seconds.formatAsMmSs()
                )
            )
        }
    }

    /**
     * The adapter's list is replaced wholesale and fully redrawn, since there is no per-item diff.
     */
    override fun updateInvitingMembersList(list: List<TeamMemberInvite>) {
        lifecycleScope.launchWhenStarted {
            // The stub is updated before the list, from the same emptiness check.
            updateEmptyViewVisibility(list.isEmpty())
            adapter.getDataSet().clear()
            adapter.getDataSet().addAll(list)
            adapter.notifyDataSetChanged()

            // Only when exactly one invite is listed does the view scroll down, to twice the
            // scroll view's height. For example, a height of 800 px targets y = 1600, which
            // smoothScrollTo limits to the content's scroll range.
            if (list.size == 1) {
                requireView().findViewById<NestedScrollView>(R.id.scroll_view).run {
                    smoothScrollTo(0, height * 2)
                }
            }
        }
    }

    /**
     * Fallback message for invitation-link failures that have no specific handler.
     */
    override fun showTeamInvitationLinkUnknownError() {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.login_registration_unexpected_error))
        }
    }
}
