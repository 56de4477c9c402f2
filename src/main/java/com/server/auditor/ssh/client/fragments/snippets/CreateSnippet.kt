/*
 * Provides a screen that creates a new snippet or edits a stored one passed in through the
 * fragment arguments, covering its title, script, close-after-run switch and a set of default
 * hosts. onCreate reads the argument, and for a stored snippet it loads the host links once the
 * fragment is started. onViewCreated then wires the hosts picker, script validation and the
 * "create in" spinner, and fills the fields. The selected hosts live in snippetHostDBModelList:
 * the picker replaces it, the clear button empties it, and saveSnippet compares it with the stored
 * links. saveSnippet reads the form widgets directly, so it needs the view to exist.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.App as SAFactory
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.interfaces.ScriptFieldListener
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.group.edit.BaseEditFragment
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.EventBusProvider
import com.server.auditor.ssh.client.utils.TextWatcherAdapter
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateSnippet : BaseEditFragment(), ScriptFieldListener {

    /**
     * Assigned in initScriptValidation during onViewCreated, so calling validateScript before the
     * view is created would throw because the field is lateinit.
     */
    private lateinit var mScriptValidationManager: FieldValidator

    /**
     * Working copy of the snippet's host links. It is filled from the database for a stored
     * snippet, replaced by picker results and emptied by the clear button; on save it is compared
     * with the rows currently stored.
     */
    private val snippetHostDBModelList = ArrayList<SnippetHostDBModel>()

    /**
     * Non-null only when the argument model has a positive database id. Null means create mode,
     * which decides the title, whether the spinner shows, and post versus put in saveSnippet.
     */
    private var snippet: SnippetDBModel? = null

    /**
     * Callback through which the hosts picker hands back the chosen links.
     */
    interface HostsSelectListener {
        fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>)
    }

    companion object {
        @JvmStatic
        fun newInstance(snippetDBModel: SnippetDBModel?): CreateSnippet {
            val fragment = CreateSnippet()
            if (snippetDBModel != null) {
                val args = Bundle().apply {
                    putParcelable("bundle_snippet_key", snippetDBModel)
                }
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val snippetDBModel = arguments?.getParcelable<SnippetDBModel>("bundle_snippet_key")
        // A model whose idInDatabase is 0 or less is ignored, and the screen behaves as a new
        // snippet. The host load is deferred with launchWhenStarted so that showHostsSummary can
        // find its views. snippet is assigned at once so that onViewCreated can fill the fields.
        if (snippetDBModel != null && snippetDBModel.idInDatabase > 0) {
            lifecycleScope.launchWhenStarted {
                initSnippetHostList(snippetDBModel)
                showHostsSummary(buildHostsSummary())
            }
            snippet = snippetDBModel
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.snippet_edit, container, false)
        return wrapContentView(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.default_hosts_picker_layout).setOnClickListener {
            openHostsPicker()
        }
        initScriptValidation()
        showCreateInSpinner()
        fillFromSnippet()
    }

    /**
     * Passes only when the script text is non-empty, and passes R.string.required_field to the
     * validator.
     */
    private fun validateScript(): Boolean {
        return mScriptValidationManager.validate(R.string.required_field) { text ->
            isTextNotEmpty(text)
        }
    }

    private fun isTextNotEmpty(text: String?): Boolean {
        return TextUtils.isEmpty(text).not()
    }

    private fun showCreateInSpinner() {
        // The spinner is shown only in create mode, and only for a team owner who has sharing
        // available. collectSnippetModel checks the same three conditions before it reads the
        // spinner, so the two checks must stay in step.
        val showSpinner = snippet == null && AppSettings.getInstance().isSharingAvailable() &&
                AppSettings.getInstance().isTeamOwner()
        if (showSpinner) {
            requireView().findViewById<LinearLayoutCompat>(R.id.create_in_layout).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatSpinner>(R.id.create_in_spinner)
                .setSelection(0)
            requireView().findViewById<AppCompatTextView>(R.id.create_in_title)
                .setText(R.string.create_in_snippets)
        }
    }

    private fun fillFromSnippet() {
        // In create mode the fields stay blank, but the clear button is set up in both modes.
        snippet?.let { safeSnippet ->
            requireView().findViewById<MaterialEditText>(R.id.editForTitleOfSnippet)
                .setText(safeSnippet.title)
            requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
                .setText(safeSnippet.expression)
            requireView().findViewById<SwitchCompat>(R.id.close_after_run_default)
                .isChecked = safeSnippet.closeAfterRunDefault
        }
        setupClearDefaultsButton()
    }

    private fun setupClearDefaultsButton() {
        // The button starts hidden. showHostsSummary makes it visible again once a non-empty
        // summary exists, which can happen later when the load started in onCreate finishes.
        setClearButtonVisible(false)
        // A non-zero getThemeIndex value swaps the button background for the green selector
        // drawable.
        val usedCount = AppSettings.getInstance().getThemeIndex()
        if (usedCount != 0) {
            val colorDrawable = ContextCompat.getDrawable(
                requireView().findViewById<LinearLayout>(R.id.default_hosts_picker_layout).context,
                R.drawable.circle_btn_selector_green)
            requireView().findViewById<AppCompatImageButton>(R.id.clear_defaults_image_button)
                .background = colorDrawable
        }
        requireView().findViewById<AppCompatImageButton>(R.id.clear_defaults_image_button)
            .setOnClickListener {
                // This empties only the in-memory list. Stored links are deleted on save, when the
                // comparison finds them missing.
                snippetHostDBModelList.clear()
                resetHostsPicker()
            }
    }

    private fun resetHostsPicker() {
        requireView().findViewById<TextView>(R.id.default_hosts_picker).text = null
        setClearButtonVisible(false)
    }

    private fun setClearButtonVisible(visible: Boolean) {
        requireView().findViewById<View>(R.id.clear_defaults_image_button).apply {
            setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Runs the query on the IO dispatcher and selects rows for this snippet whose status is not 2.
     * For example, id 7 gives "snippet_id=7 and status!=2". Results are appended rather than
     * replacing the list, so the list is expected to be empty here.
     */
    private suspend fun initSnippetHostList(existingSnippet: SnippetDBModel) {
        val hostDatabaseAdapter = SAFactory.getInstance().snippetHostDBAdapter
        val snippetHosts = withContext(Dispatchers.IO) {
            hostDatabaseAdapter
                .getItemList(String.format("%s=%s and %s!=%s",
                "snippet_id", existingSnippet.idInDatabase,
                "status", 2))
        }
        snippetHostDBModelList.addAll(snippetHosts)
    }

    private fun openHostsPicker() {
        // The picker gets the current list and, for a stored snippet, the snippet item. It is
        // added over content_frame with a back stack entry, so popBackStack in the callback
        // returns to this screen.
        val snippetHostsPickerFragment = SnippetHostsPickerFragment()
        snippet?.let { snippetDBModel ->
            snippetHostsPickerFragment.setSnippetItem(SnippetItem(snippetDBModel))
        }
        snippetHostsPickerFragment.setSnippetHosts(snippetHostDBModelList)
        snippetHostsPickerFragment.setOnHostsSelectedListener(object : HostsSelectListener {
            override fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>) {
                // The parameter shadows the field, hence the this@CreateSnippet qualifier;
                // clearing and then adding replaces the selection.
                this@CreateSnippet.snippetHostDBModelList.clear()
                this@CreateSnippet.snippetHostDBModelList.addAll(snippetHostDBModelList)
                showHostsSummary(buildHostsSummary())
                activity?.supportFragmentManager?.popBackStack()
            }
        })
        activity?.supportFragmentManager?.apply {
            beginTransaction().add(R.id.content_frame, snippetHostsPickerFragment)
                .addToBackStack(null).commit()
        }
    }

    private fun showHostsSummary(hostsSummary: String) {
        // An empty summary, meaning no links or none that resolve to a connection, clears the text
        // and hides the clear button.
        if (hostsSummary.isEmpty()) {
            resetHostsPicker()
        } else {
            requireView().findViewById<TextView>(R.id.default_hosts_picker).text = hostsSummary
            setClearButtonVisible(true)
        }
    }

    /**
     * Joins each resolvable host's alias, or its host when the alias is empty, with ", ". Links
     * whose hostId has no connection are skipped, so separators appear only between names. For
     * example, aliases "web" and "db" give "web, db".
     */
    private fun buildHostsSummary(): String {
        val stringBuilder = StringBuilder()
        for (snippetHost in snippetHostDBModelList) {
            val connection =
                SAFactory.getInstance().hostDBAdapter.getConnectionById(snippetHost.hostId)
            if (connection != null) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(", ")
                }
                // Prefer the alias, fall back to the host address
                if (TextUtils.isEmpty(connection.alias).not()) {
                    stringBuilder.append(connection.alias)
                } else {
                    stringBuilder.append(connection.host)
                }
            }
        }
        return stringBuilder.toString()
    }

    override fun getTitleRes(): Int {
        return if (snippet == null) {
            R.string.snippet_new
        } else {
            R.string.snippet_edit
        }
    }

    override fun isScriptEmpty(): Boolean {
        // Null text counts as empty.
        return requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
            .text?.isEmpty() ?: true
    }

    override fun initRequiredFieldsListener() {
        requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
            .addTextChangedListener(object : TextWatcherAdapter() {
            // Each edit refreshes the options menu. When the share button layout is visible, the
            // share button is enabled only for non-empty text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                lifecycleScope.launchWhenStarted {
                    activity?.invalidateOptionsMenu()
                    if (requireView().findViewById<ConstraintLayout>(R.id.share_snippet_button_layout)
                            .visibility == View.VISIBLE) {
                        requireView().findViewById<MaterialButton>(R.id.share_snippet_button)
                            .isEnabled = !TextUtils.isEmpty(s)
                    }
                }
            }
        })
    }

    /**
     * Steps run in this order: owner check, validation, save the snippet, reconcile the host
     * links, close the screen, then start a full sync and post the saved event.
     */
    override fun saveSnippet() {
        // When a non-owner edits a shared snippet, an alert is shown and nothing is saved.
        if (isReadOnlyShared()) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.alert_edit_only_owner)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return
        }
        if (validateScript().not()) {
            return
        }
        val snippetModel = collectSnippetModel()
        if (snippet == null) {
            // The id returned by postItem is written into each selected link, so the links posted
            // below point at the new snippet.
            val id = SAFactory.getInstance().snippetApiAdapter.postItem(snippetModel)
            for (snippetHost in snippetHostDBModelList) {
                snippetHost.snippetId = id
            }
            // Analytics are sent only when a snippet is created.
            reportSnippetCount(snippetModel.isShared)
        } else {
            SAFactory.getInstance().snippetApiAdapter.putItem(snippetModel)
        }
        // Delete host links that were removed and post the newly selected ones
        SAFactory.getInstance().snippetHostApiAdapter.apply {
            val originalItem = SnippetItem(snippetModel)
            val databaseAdapter = SAFactory.getInstance().snippetHostDBAdapter
            val selection = String.format("%s=%s and %s!=%s",
                "snippet_id", originalItem.id,
                "status", 2)
            val oldSnippetHostsList = databaseAdapter.getItemList(selection)
            // toDelete holds the stored links minus the selected ones, and toAdd holds the
            // selected links minus the stored ones, with removeAll relying on SnippetHostDBModel
            // equality. For example, stored {A, B} and selected {B, C} delete A and post C,
            // leaving B untouched.
            val toDelete = ArrayList<SnippetHostDBModel>(oldSnippetHostsList)
            toDelete.removeAll(snippetHostDBModelList)
            val toAdd = ArrayList<SnippetHostDBModel>(snippetHostDBModelList)
            toAdd.removeAll(oldSnippetHostsList)
            for (model in toDelete) {
                deleteItem(model)
            }
            for (model in toAdd) {
                postItem(model)
            }
        }
        activity?.supportFragmentManager?.popBackStack()
        SAFactory.getInstance().syncServiceHelper.startFullSync()
        EventBusProvider.getBus().post(SnippetSavedEvent(SnippetItem(snippetModel)))
    }

    private fun isReadOnlyShared(): Boolean {
        // Only an existing shared snippet can be read-only, so create mode never is.
        return snippet?.isShared == true && AppSettings.getInstance().isTeamOwner().not()
    }

    private fun reportSnippetCount(isShared: Boolean) {
        // Any exception from counting or sending is reported instead of thrown, so a failure here
        // does not interrupt the save.
        try {
            val size = SAFactory.getInstance().snippetDBAdapter.itemListWhichNotDeleted.size
            AnalyticsTracker.getInstance().sendSnippetCreatedEvent(size, isShared)
        } catch (ex: Exception) {
            CrashReporter.INSTANCE.reportException(ex)
        }
    }

    private fun collectSnippetModel(): SnippetDBModel {
        // Builds a fresh model from the trimmed title, the trimmed script and the switch state.
        // For an existing snippet it copies the server id, update time, database id and shared
        // flag, so that putItem targets the same record.
        val snippetModel = SnippetDBModel(
            requireView().findViewById<MaterialEditText>(R.id.editForTitleOfSnippet).text.toString().trim(),
            requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript).text.toString().trim(),
            requireView().findViewById<SwitchCompat>(R.id.close_after_run_default).isChecked)
        snippet?.apply {
            snippetModel.idOnServer = idOnServer
            snippetModel.updatedAtTime = updatedAtTime
            snippetModel.idInDatabase = idInDatabase
            snippetModel.isShared = isShared
        }
        // Position 0 marks the snippet as shared; any other position leaves isShared as
        // constructed.
        if (snippet == null && AppSettings.getInstance().isTeamOwner() &&
                AppSettings.getInstance().isSharingAvailable()) {
            val spinnerPosition = requireView().findViewById<AppCompatSpinner>(R.id.create_in_spinner)
                .selectedItemPosition
            // The first "create in" entry marks the snippet as shared
            if (spinnerPosition == 0) {
                snippetModel.isShared = spinnerPosition == 0
            }
        }
        return snippetModel
    }

    private fun initScriptValidation() {
        // Binds the validator to the script field; this must run before saveSnippet validates.
        mScriptValidationManager = FieldValidator(requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript))
    }
}
