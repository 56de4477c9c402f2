/*
 * Runs the editor for creating or editing a group. It loads a stored group into the shared editor
 * state, binds the name field and the sharing switches, and turns the form back into a
 * GroupDBModel to save. A save runs through a chain of callbacks: saveGroup() validates the fields
 * and builds the model, then GroupSaveUtils checks it and calls back through small function
 * objects such as GroupSaveAction and GroupSaveErrorHandler. Those objects reach the public
 * Unit-returning methods here, which choose between a direct save, a confirmation dialog or the
 * group sharing screen. Sharing controls are recomputed from app settings and the selected parent
 * whenever the parent changes or a sharing result returns. Results from launched activities are
 * matched by request code, and deferred actions wait in pendingActions until their result arrives.
 */
package com.server.auditor.ssh.client.group.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.fragments.editors.presenters.EditorPresenter;
import com.server.auditor.ssh.client.fragments.editors.presenters.GroupEditorPresenter;
import com.server.auditor.ssh.client.keyboard.KeyboardUtils;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialArgs;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmationDialogs;
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder;
import com.server.auditor.ssh.client.utils.tags.GroupSaveUtils;
import com.server.auditor.ssh.client.utils.tags.SaveDialogHelper;
import com.server.auditor.ssh.client.widget.UnsyncedDataPopup;
import com.server.auditor.ssh.client.widget.editors.HostAliasEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import kotlin.Unit;

/**
 * Abstract, so it is used through subclasses. editorState and the editor and sharing views used
 * throughout come from HostEditorBaseFragment.
 */
public abstract class AbstractGroupEditFragment extends HostEditorBaseFragment {
    /**
     * The stored group being edited, or null when no stored group was found. It is set only by
     * applyGroupModel and decides alias locking and sharing state.
     */
    private GroupDBModel currentGroup;
    /**
     * True until the first onViewCreated, so the name field takes focus and the keyboard opens
     * once, not on every later view recreation.
     */
    private boolean needsInitialFocus = true;

    /**
     * Set in onCreate; loadGroupById reads it, so that method must not run earlier.
     */
    protected GroupDBAdapter groupAdapter;
    // Actions keyed by request code, run when that request returns RESULT_OK.
    private final SparseArray<Runnable> pendingActions = new SparseArray<>();
    /**
     * Pending actions are posted here so they run after onActivityResult returns rather than
     * inside it.
     */
    private final Handler handler = new Handler();
    /**
     * Found in bindViews. aliasValidator is read from it in initAliasEditor, so validateFields
     * needs bindViews to have run first.
     */
    private HostAliasEditorLayout aliasEditor;
    private FieldValidator aliasValidator;

    /**
     * Keeps the base copy and the visible field in step. The field is then disabled whenever
     * isAliasLocked() is true, for example for a stored shared group the user cannot manage.
     */
    @Override
    public void setAlias(String alias) {
        super.setAlias(alias);
        aliasEditor.setAlias(alias);
        aliasEditor.setEnabled(!isAliasLocked());
    }

    /**
     * Second check stage, reached through GroupSaveAction and checkAndSaveResult.
     * SaveConfirmationCallback carries the fragment, helper and group onward.
     */
    private void checkGroupForSave(final SaveDialogHelper dialogHelper, final GroupDBModel group) {
        GroupSaveUtils.checkNeedsConfirmation(group, new SaveConfirmationCallback(this, dialogHelper, group));
    }

    /**
     * First check stage of a save. GroupSaveUtils.checkBeforeSave receives a GroupSaveAction,
     * whose invoke calls checkAndSaveResult, which leads on into checkGroupForSave.
     */
    private void checkAndSave(final SaveDialogHelper dialogHelper, final GroupDBModel group) {
        GroupSaveUtils.checkBeforeSave(App.getInstance().getGroupDBAdapter(), group,
                new GroupSaveAction(this, dialogHelper, group));
    }

    /**
     * A new group (id -1) is saved at once. An existing group is also saved at once unless
     * requiresSaveWarning flags it; in that case the user must first confirm in
     * showSyncConfirmDialog.
     */
    private void saveGroup(SaveDialogHelper dialogHelper, GroupDBModel group) {
        if (group.getIdInDatabase() == -1) {
            performSave(dialogHelper, group);
        } else {
            final boolean isHierarchicalGroup = GroupSaveUtils.requiresSaveWarning(
                    App.getInstance().getGroupDBAdapter(), group);
            if (!isHierarchicalGroup) {
                performSave(dialogHelper, group);
            } else {
                showSyncConfirmDialog(dialogHelper, group);
            }
        }
    }

    /**
     * An id of -1 leaves everything untouched. Any other id reloads the model into editorState and
     * refreshes the SSH editor so it shows the loaded values.
     */
    public void loadGroupById(long groupId) {
        if (groupId != -1) {
            GroupDBModel groupDBModel = groupAdapter.getItemByLocalId(groupId);
            applyGroupModel(groupDBModel);
            sshEditor.refresh();
        }
    }

    protected void applyGroupModel(GroupDBModel groupDBModel) {
        currentGroup = groupDBModel;
        // applyGroupModel also runs from onCreate, when the parent group editor may not be set
        // yet.
        if (parentGroupEditor != null) {
            long currentGroupId = currentGroup != null ? currentGroup.getIdInDatabase() : -1L;
            parentGroupEditor.setCurrentGroupId(currentGroupId);
        }
        // A null model still resets the parent editor's current id to -1 above, but leaves
        // editorState as it was.
        if (currentGroup == null)
            return;

        editorState.groupId = currentGroup.getIdInDatabase();
        editorState.alias = currentGroup.getTitle();
        // Resolves the parent through its id; the result is null when the group has no parent id.
        editorState.parentGroup = findParentGroup(groupDBModel);

        // Config ids are optional. Only the present ones are loaded and converted, and an identity
        // is attached if one is linked.
        if (currentGroup.getSshConfigId() != null) {
            editorState.sshProperties = App.getInstance().getSshConfigDBAdapter()
                    .getItemByLocalId(currentGroup.getSshConfigId())
                    .convertToSshConfig();
            attachSshIdentity(editorState.sshProperties, currentGroup.getSshConfigId());
        }

        if (currentGroup.getTelnetConfigId() != null) {
            editorState.telnetProperties = App.getInstance().getTelnetConfigDBAdapter()
                    .getItemByLocalId(currentGroup.getTelnetConfigId())
                    .convertToTelnetConfig();
            attachTelnetIdentity(editorState.telnetProperties, currentGroup.getTelnetConfigId());
        }
    }

    /**
     * After the base class applies the state, a top-level shared group can only have its parent
     * changed while team sync is on. Other groups keep whatever enabled state the base gave the
     * editor.
     */
    @Override
    protected void applyState(GroupEditState groupEditState) {
        super.applyState(groupEditState);
        if (isTopLevelSharedGroup(currentGroup)) {
            parentGroupEditor.setEnabled(AppSettings.getInstance().isTeamSyncEnabled());
        }
    }

    /**
     * Follows the config id to its identity link, then to the identity. A null properties object
     * or any missing link ends quietly, leaving the properties without an identity.
     */
    private void attachSshIdentity(SshProperties sshPhoneAsClientProperties,
                                   Long sshConfigId) {
        if (sshPhoneAsClientProperties == null) {
            return;
        }

        SshConfigIdentityDBModel sshConfigIdentityDBModel = App.getInstance()
                .getSshConfigIdentityDBAdapter().findItemBySshConfigId(sshConfigId);
        if (sshConfigIdentityDBModel == null) {
            return;
        }

        IdentityDBModel identityDBModel = App.getInstance()
                .getIdentityDBAdapter().getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
        if (identityDBModel == null) {
            return;
        }

        sshPhoneAsClientProperties.setIdentity(identityDBModel.convertToIdentity());
    }

    /**
     * Same three-step lookup as attachSshIdentity, applied to the Telnet config.
     */
    private void attachTelnetIdentity(TelnetProperties telnetPhoneAsClientProperties,
                                      Long telnetConfigId) {
        if (telnetPhoneAsClientProperties == null) {
            return;
        }

        TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = App.getInstance()
                .getTelnetConfigIdentityDBAdapter().findItemByTelnetConfigId(telnetConfigId);
        if (telnetConfigIdentityDBModel == null) {
            return;
        }

        IdentityDBModel identityDBModel = App.getInstance()
                .getIdentityDBAdapter().getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
        if (identityDBModel == null) {
            return;
        }

        telnetPhoneAsClientProperties.setIdentity(identityDBModel.convertToIdentity());
    }

    /**
     * Returns canManageSharedData(), not the AppSettings.isTeamSyncEnabled() value used elsewhere
     * in this class; isAliasLocked relies on this one.
     */
    private boolean isTeamSyncEnabled() {
        return AppSettings.getInstance().canManageSharedData();
    }

    /**
     * Two passes over the same views: the first sets the main sharing row, and the second may
     * override it with the trial row or a disabled row, so their order matters. Any selected
     * parent forces editorState.shared to false. Example: team sync is on, a parent is selected
     * and the trial is not offered. The first pass clears shared and hides the row. The second
     * pass takes the team-sync branch and, because there is a parent, shows the row again,
     * disabled and unchecked.
     */
    private void updateSwitchStates() {
        boolean isTeamSyncEnabled = AppSettings.getInstance().isTeamSyncEnabled();
        boolean isInstantSyncEnabled = AppSettings.getInstance().isInstantSyncEnabled() &&
                AppSettings.getInstance().isInstantSharingAllowed();
        boolean shouldShowTrial = AppSettings.getInstance().isTeamTrialAvailable() && !isTeamSyncEnabled;
        if ((isTeamSyncEnabled || isInstantSyncEnabled) && (editorState.parentGroup == null)) {
            showSharingEnabled(editorState.shared);
        } else if (shouldShowTrial && editorState.parentGroup == null && editorState.shared) {
            showSharingForced();
        } else {
            editorState.shared = false;
            disableSharingControls();
        }

        // When the trial offer applies to a top-level group, the main row is hidden and the trial
        // row takes its place, whatever the first pass chose.
        if (AppSettings.getInstance().isTeamTrialViaSharingOffered() && editorState.parentGroup == null) {
            disableSharingControls();
            showTrialRow();
        } else if (isTeamSyncEnabled || isInstantSyncEnabled) {
            if (editorState.parentGroup != null) {
                showSharingDisabled(editorState.shared);
            } else {
                hideTrialRow();
                showSharingEnabledState();
            }
        } else {
            showSharingDisabled(editorState.shared);
        }
    }

    /**
     * The trial sharing row is switched on and off as a unit by updateAliasState, so the trial
     * cannot start while the name is empty.
     */
    private void enableSharingFields() {
        trialSharingSwitch.setEnabled(true);
        trialSharingTitleView.setEnabled(true);
        trialSharingSubtitleView.setEnabled(true);
    }

    private void disableSharingFields() {
        trialSharingSwitch.setEnabled(false);
        trialSharingTitleView.setEnabled(false);
        trialSharingSubtitleView.setEnabled(false);
    }

    private GroupDBModel findParentGroup(GroupDBModel model) {
        return model != null && model.getParentGroupId() != null
                ? App
                .getInstance()
                .getGroupDBAdapter()
                .getItemByLocalId(model.getParentGroupId())
                : null;
    }

    /**
     * Deferred save queued by openGroupSharing. It runs only if a result for request code 779
     * comes back as RESULT_OK.
     */
    private void saveGroupInternal(SaveDialogHelper dialogHelper, GroupDBModel groupModel) {
        performSave(dialogHelper, groupModel);
    }

    /**
     * Both buttons of the sync warning share this listener. Only the positive button saves, and
     * either way the dialog is closed.
     */
    private void onSaveDialogClick(SaveDialogHelper dialogHelper,
                                   GroupDBModel groupModel,
                                   DialogInterface dialog,
                                   int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            performSave(dialogHelper, groupModel);
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Handles results for request code 1001, started by openTeamTrial. Result code 1002 reloads
     * the group named in the extras, copies its stored shared flag into the state, refreshes the
     * switches and restarts the full save. A cancel unchecks the trial switch, so checking it
     * again reopens the trial.
     */
    private void onGroupSharingResult(int resultCode, Intent data) {
        if (resultCode == 1002) {
            Long groupIdForUpdate = data.getLongExtra("groupIdForUpdate", -1);
            loadGroupById(groupIdForUpdate);
            editorState.shared = currentGroup.isShared();
            updateSwitchStates();
            saveGroup();
        } else if (resultCode == Activity.RESULT_CANCELED)
            trialSharingSwitch.setChecked(false);
    }

    /**
     * Both editor validations run before the alias check so every field shows its error at once;
     * putting them inside the && chain would stop at the first failure. The name must not be
     * empty.
     */
    private boolean validateFields() {
        boolean sshValidated = sshEditor.validate();
        boolean telnetValidated = telnetEditor.validate();
        return aliasValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s))
                && sshValidated
                && telnetValidated;
    }

    /**
     * Only turning the switch on reacts; turning it off does nothing here.
     */
    private void onTrialSharingCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            openTeamTrial();
        }
    }

    /**
     * Checks the switch and the offer again, then hides the keyboard and opens the trial flow with
     * the group id and the current name. The id is -1 for a group that is not yet stored. The
     * reply arrives in onActivityResult under request code 1001.
     */
    private void openTeamTrial() {
        if(trialSharingSwitch.isChecked() && AppSettings.getInstance().isTeamTrialViaSharingOffered()) {
            AnalyticsTracker.getInstance().trackTeamTrialViaSharingOpened();
            KeyboardUtils.hideKeyboard(requireActivity(), requireActivity().getCurrentFocus());
            Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
            intent.setAction("teamTrialViaSharingFeature");
            intent.putExtras(new TeamTrialArgs.Builder()
                    .setFeature("GROUP_SHARING")
                    .setGroupId(editorState.groupId)
                    .setGroupTitle(getAlias())
                    .build()
                    .toBundle());
            startActivityForResult(intent, 1001);
        }
    }

    public String getAlias() {
        return aliasEditor.getAlias();
    }

    @Override
    public boolean isAliasEmpty() {
        return TextUtils.isEmpty(aliasEditor.getAlias());
    }

    /**
     * Does nothing while editing is locked, so the trial fields keep their state. Otherwise an
     * empty name disables them and any other name enables them.
     */
    private void updateAliasState() {
        if (AppSettings.getInstance().isEditingLocked()) {
            return;
        }
        boolean isEmpty = aliasEditor.getAlias().length() == 0;
        if (isEmpty) {
            disableSharingFields();
        } else {
            enableSharingFields();
        }
    }

    private void initAliasEditor() {
        aliasValidator = aliasEditor.getValidator();
    }

    /**
     * Name edits go to AliasChangedCallback with this fragment, and checking the trial switch
     * starts the trial flow.
     */
    @Override
    public void setupListeners() {
        aliasEditor.setOnAfterTextChanged(new AliasChangedCallback(this));

        trialSharingSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onTrialSharingCheckedChanged(buttonView, isChecked));
    }

    /**
     * Entry point of a save; invalid fields stop it before any dialog appears. Editors that were
     * not changed contribute null properties, so a name-only edit carries no SSH or Telnet
     * settings in the model. The model takes editorState.groupId, so -1 marks a new group. Only
     * that case is reported to analytics, together with the current sync settings.
     */
    @Override
    public void saveGroup() {
        if (!validateFields()) {
            return;
        }

        SaveDialogHelper dialogHelper = new SaveDialogHelper(requireActivity(),
                null,
                App.getInstance().getSyncHelper()
        );

        SshProperties sshProperties = sshEditor.isChanged()
                ? sshEditor.getSshProperties()
                : null;

        TelnetProperties telnetProperties = (telnetEditor.isChanged())
                ? telnetEditor.getTelnetProperties()
                : null;

        GroupDBModel groupModel = new GroupDBModel(getAlias(),
                sshProperties,
                telnetProperties,
                getSelectedParentGroupId()
        );
        groupModel.setShared(editorState.shared);
        groupModel.setIdInDatabase(editorState.groupId);

        if (editorState.groupId == -1) {
            boolean isCreatingSharedGroup = groupModel.isShared();
            boolean isTeamSyncEnabled = AppSettings.getInstance().isTeamSyncEnabled();
            boolean isInstantSyncEnabled = AppSettings.getInstance().isInstantSyncEnabled();
            boolean teamTrialAvailable = AppSettings.getInstance().isTeamTrialAvailable();

            AnalyticsTracker.getInstance().trackGroupCreated(
                    isCreatingSharedGroup,
                    isTeamSyncEnabled,
                    isInstantSyncEnabled,
                    teamTrialAvailable
            );
        }

        checkAndSave(dialogHelper, groupModel);
    }

    /**
     * Hides the whole sharing row as well as disabling its parts, unlike the show variants below.
     */
    private void disableSharingControls() {
        sharingLayout.setVisibility(View.GONE);
        sharingTitleView.setEnabled(false);
        sharingSwitch.setEnabled(false);
        sharingSubtitleView.setEnabled(false);
    }

    private void hideTrialRow() {
        trialSharingLayout.setVisibility(View.GONE);
    }

    /**
     * This variant and showSharingDisabled both make the row visible with the given checked state.
     * showSharingForced always checks the switch, and showSharingEnabledState reads
     * editorState.shared instead of a parameter.
     */
    private void showSharingEnabled(boolean shared) {
        sharingLayout.setVisibility(View.VISIBLE);
        sharingSwitch.setEnabled(true);
        sharingTitleView.setEnabled(true);
        sharingSubtitleView.setEnabled(true);

        sharingSwitch.setChecked(shared);
    }

    private void showSharingDisabled(boolean shared) {
        sharingLayout.setVisibility(View.VISIBLE);
        sharingSwitch.setEnabled(false);
        sharingTitleView.setEnabled(false);
        sharingSubtitleView.setEnabled(false);
        sharingSwitch.setChecked(shared);
    }

    private void showSharingForced() {
        sharingLayout.setVisibility(View.VISIBLE);
        sharingSwitch.setEnabled(false);
        sharingTitleView.setEnabled(false);
        sharingSubtitleView.setEnabled(false);
        sharingSwitch.setChecked(true);
    }

    private void showTrialRow() {
        trialSharingLayout.setVisibility(View.VISIBLE);
    }

    private void showSharingEnabledState() {
        sharingLayout.setVisibility(View.VISIBLE);
        sharingSwitch.setEnabled(true);
        sharingTitleView.setEnabled(true);
        sharingSubtitleView.setEnabled(true);

        sharingSwitch.setChecked(editorState.shared);
    }

    /**
     * A null or empty exception message falls back to a fixed text, so the dialog is never blank.
     */
    private void showSaveError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage("Unknown error. Please contact with the Acme support team.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Shown only for an existing group that requiresSaveWarning flags; choosing continue reaches
     * performSave through onSaveDialogClick.
     */
    private void showSyncConfirmDialog(SaveDialogHelper dialogHelper, GroupDBModel groupModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        DialogMessageBuilder dialogMessageBuilder = new DialogMessageBuilder(builder);
        DialogInterface.OnClickListener listener =
                (dialog, which) -> onSaveDialogClick(dialogHelper, groupModel, dialog, which);

        dialogMessageBuilder
                .buildGroupSaveWarning()
                .setPositiveButton(R.string.continue_title, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(requireActivity());
    }

    /**
     * Adapts the host editor layout to a group. Hostname and tags are hidden, and the alias field
     * becomes the name field, passing focus forward to the SSH port. initAliasEditor comes last
     * because it reads the validator from aliasEditor.
     */
    @Override
    protected void bindViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.group_hint_text_view))
                .setHint(R.string.hint_parent_group_edittext);

        aliasEditor = rootView.findViewById(R.id.alias_editor_layout);
        aliasEditor.setHint(R.string.hint_name);
        aliasEditor.setNextFocusForwardId(R.id.ssh_port_edit_text);
        aliasEditor.setAlias("");
        rootView.findViewById(R.id.hostname_editor_layout).setVisibility(View.GONE);

        tagsEditorLayout.setVisibility(View.GONE);

        // Any parent change recomputes the sharing controls, since selecting a parent forces
        // sharing off.
        parentGroupEditor.setOnGroupAppliedListener(this::onParentGroupApplied);

        initAliasEditor();
    }

    private void onParentGroupApplied(GroupDBModel g) {
        updateSwitchStates();
    }

    /**
     * Without arguments the id stays -1; with arguments but no id key, Bundle.getLong returns 0.
     * The lookup result goes to applyGroupModel, which accepts null. FLAG_SECURE is set when
     * screen security is on and is cleared in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupAdapter = App.getInstance().getGroupDBAdapter();

        long groupId = -1;
        if (getArguments() != null) {
            groupId = getArguments().getLong("edit_group_model_id");
        }

        applyGroupModel(groupAdapter.getItemByLocalId(groupId));

        final Activity activity = getActivity();
        if (activity != null && AppSettings.getInstance().isScreenSecurityEnabled()) {
            activity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE );
        }
    }

    /**
     * Adds the unsynced-data item only while unsynced data exists; a tap on it is handled in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (AppSettings.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    /**
     * Shared groups are hidden from the parent picker when the user cannot manage shared data. For
     * an existing group the switches are recomputed, then the checked state is set from the stored
     * flag, replacing whatever updateSwitchStates chose.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        boolean teamSyncEnabled = AppSettings.getInstance().canManageSharedData();
        parentGroupEditor.setHideShared(!teamSyncEnabled);

        if (currentGroup != null) {
            updateSwitchStates();
            boolean shared = currentGroup.isShared();
            sharingSwitch.setChecked(shared);
        }
        return view;
    }

    /**
     * Removes the FLAG_SECURE that onCreate may have set on the activity window.
     */
    @Override
    public void onDestroy() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    /**
     * Shows the unsynced-data popup and dims the item icon to the configured alpha; all other
     * items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unsynced_data) {
            String title = String.format(getString(R.string.unsynced_title), "group");
            UnsyncedDataPopup window = new UnsyncedDataPopup(requireActivity(), title, item);
            window.show();
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pushes the loaded state into the views: the alias (which may lock the field), the parent
     * group and the current id (-1 for a new group). Chaining hosts and extra SSH options do not
     * apply to groups. The keyboard call is posted so it runs after the focus request, and a
     * locked field gets no focus.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAlias(editorState.alias);
        parentGroupEditor.setParentGroup(editorState.parentGroup);
        long currentGroupId = currentGroup != null ? currentGroup.getIdInDatabase() : -1L;
        parentGroupEditor.setCurrentGroupId(currentGroupId);
        chainingHostLayout.setVisibility(View.GONE);
        sshEditor.setExtraOptionsVisibility(View.GONE);

        final boolean shouldRequestFocus = needsInitialFocus && aliasEditor.isEnabled();

        if (shouldRequestFocus) {
            aliasEditor.requestFocus();
            aliasEditor.post(this::showKeyboard);
        } else {
            aliasEditor.clearFocus();
        }

        needsInitialFocus = false;
    }

    /**
     * True only for a stored shared group while canManageSharedData() is false; setAlias then
     * disables the name field.
     */
    @Override
    protected boolean isAliasLocked() {
        return currentGroup != null
                && currentGroup.isShared()
                && !isTeamSyncEnabled();
    }

    @Override
    protected boolean isSharedGroup() {
        return currentGroup != null && currentGroup.isShared();
    }

    /**
     * A shared group with no parent id; used by applyState.
     */
    private boolean isTopLevelSharedGroup(GroupDBModel model) {
        return model != null && model.getParentGroupId() == null && model.isShared();
    }

    /**
     * The pending action is removed whatever the result, so a cancelled request never runs it
     * later. On RESULT_OK it is posted rather than run here. Request code 1001 is handled
     * separately afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Runnable r = pendingActions.get(requestCode);
        pendingActions.remove(requestCode);
        if (resultCode == Activity.RESULT_OK && r != null) {
            handler.post(r);
        }

        if (requestCode == 1001) {
            onGroupSharingResult(resultCode, data);
        }
    }

    /**
     * Gives the presenter editorState.parentGroup as loaded by applyGroupModel.
     */
    @Override
    protected EditorPresenter createPresenter(View rootView) {
        return new GroupEditorPresenter(requireActivity(), getParentFragmentManager(),
                editorState.parentGroup, rootView);
    }

    /**
     * Public bridges for callback objects: each one forwards to a private handler and returns null
     * in place of a Unit value.
     */
    public Unit saveRequestedResult(SaveDialogHelper dialogHelper,
            GroupDBModel groupJson,
            Boolean isCreate) {
        onSaveRequested(dialogHelper, groupJson, isCreate);
        return null;
    }

    public Unit sharingChangedResult() {
        onSharingChanged();
        return null;
    }

    public Unit popBackStackResult() {
        popBackStackIfVisible();
        return null;
    }

    public Unit openGroupSharingResult(
            SaveDialogHelper dialogHelper,
            GroupDBModel groupJson,
            Long[] linkedHostsIds) {
        openGroupSharing(dialogHelper, groupJson, linkedHostsIds);
        return null;
    }

    public Unit saveErrorResult(Throwable e) {
        onSaveError(e);
        return null;
    }

    /**
     * A new group always gets a confirmation dialog first. Confirmed and existing groups go on to
     * saveGroup(helper, group), which may add the sync warning.
     */
    private Unit onSaveRequested(SaveDialogHelper dialogHelper,
                                 GroupDBModel group,
                                 Boolean isCreate) {
        if (isCreate) {
            ConfirmationDialogs.showSaveConfirmation(requireActivity(),
                    (dialog, which) -> onSaveConfirmed(dialogHelper, group, dialog, which));
        } else {
            saveGroup(dialogHelper, group);
        }
        return null;
    }

    /**
     * Only the positive button of the confirmation dialog leads to the save.
     */
    private void onSaveConfirmed(SaveDialogHelper dialogHelper,
                                 GroupDBModel group,
                                 DialogInterface dialog,
                                 int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveGroup(dialogHelper, group);
        }
    }

    /**
     * Rebuilds the menu, since onCreateOptionsMenu adds the unsynced item only when there is
     * unsynced data, then re-evaluates the trial fields.
     */
    private Unit onSharingChanged() {
        requireActivity().invalidateOptionsMenu();
        updateAliasState();
        return null;
    }

    /**
     * Pops only while the fragment is visible, so a late callback after the fragment is hidden
     * does not pop another screen.
     */
    private Unit popBackStackIfVisible() {
        if (this.isVisible()) {
            final FragmentManager manager = requireActivity().getSupportFragmentManager();
            manager.popBackStack();
        }
        return null;
    }

    /**
     * Queues the final save under request code 779 before opening the sharing screen with the
     * linked host ids, so the save happens only on a RESULT_OK for that code.
     */
    private Unit openGroupSharing(SaveDialogHelper dialogHelper,
                                  GroupDBModel group,
                                  Long[] linkedHostsIds) {
        pendingActions.put(779, () -> saveGroupInternal(dialogHelper, group));
        GroupSharingActivity.Companion.startForResult(this, group, linkedHostsIds);
        return null;
    }

    /**
     * Reports the exception first, then shows its message to the user.
     */
    private Unit onSaveError(Throwable e) {
        CrashReporter.INSTANCE.reportException(e);
        showSaveError(e.getMessage());
        return null;
    }

    /**
     * Final save step. The outcome is delivered to GroupSavedCallback, GroupSharingCallback (which
     * also holds the helper and model) or GroupSaveErrorHandler, the last of which leads to
     * onSaveError.
     */
    private void performSave(SaveDialogHelper dialogHelper,
                             GroupDBModel groupModel) {
        GroupSaveUtils.saveGroup(
                dialogHelper,
                groupModel,
                new GroupSavedCallback(this),
                new GroupSharingCallback(this,
                        dialogHelper,
                        groupModel),
                new GroupSaveErrorHandler(this)
        );
    }

    /**
     * Called by GroupSaveAction once checkBeforeSave lets the save go on; continues to
     * checkNeedsConfirmation.
     */
    public Unit checkAndSaveResult(SaveDialogHelper dialogHelper, GroupDBModel groupJson) {
        checkAndSaveInternal(dialogHelper, groupJson);
        return null;
    }

    private Unit checkAndSaveInternal(SaveDialogHelper dialogHelper, GroupDBModel groupJson) {
        checkGroupForSave(dialogHelper, groupJson);
        return null;
    }
}
