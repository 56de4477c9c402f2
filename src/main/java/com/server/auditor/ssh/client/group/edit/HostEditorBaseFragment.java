/*
 * Builds the shared editor screen for a group and keeps its values in one GroupEditState that
 * outlives the widgets. onCreateView inflates host_editor_layout and wires the SSH, Telnet,
 * sharing and parent-group widgets to read from or write into that state. It then lets the
 * subclass bind its own views and create its presenter, and only after that pushes the state into
 * the widgets. The base editor's hooks for the emptiness check, the required-field listeners and
 * saving go to the subclass's isAliasEmpty, setupListeners and saveGroup.
 */
package com.server.auditor.ssh.client.group.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editors.presenters.EditorPresenter;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SshEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TelnetEditorLayout;

/**
 * An editor of a host-like item (a group): title, parent group, SSH and Telnet defaults and
 * sharing, kept in editorState. The subclass binds its own views and saves.
 */
public abstract class HostEditorBaseFragment extends BaseEditFragment {

    /**
     * Created once per fragment instance and kept when the view is rebuilt; each onCreateView
     * rewires the new widgets to this same object and reapplies it, so values set before the old
     * view was destroyed appear in the new widgets.
     */
    protected final GroupEditState editorState = new GroupEditState();

    protected SshEditorLayout sshEditor;
    protected TelnetEditorLayout telnetEditor;
    protected ParentGroupEditorLayout parentGroupEditor;
    protected View tagsEditorLayout;
    protected View chainingHostLayout;
    protected View sharingLayout;
    protected CompoundButton sharingSwitch;
    protected TextView sharingTitleView;
    protected TextView sharingSubtitleView;
    protected View trialSharingLayout;
    protected CompoundButton trialSharingSwitch;
    protected TextView trialSharingTitleView;
    protected TextView trialSharingSubtitleView;

    private EditorPresenter presenter;

    public abstract boolean isAliasEmpty();

    public abstract void setupListeners();

    public abstract void saveGroup();

    protected abstract void bindViews(View rootView);

    protected abstract EditorPresenter createPresenter(View rootView);

    /**
     * Changes only the state; no widget is updated by this call.
     */
    public void setAlias(String alias) {
        editorState.alias = alias;
    }

    /**
     * Pushes the parent group and the sharing flag from the state into the widgets; because this
     * runs after bindViews, overrides can also reach the subclass's views.
     */
    protected void applyState(GroupEditState state) {
        parentGroupEditor.setParentGroup(state.parentGroup);
        sharingSwitch.setChecked(state.shared);
    }

    protected boolean isAliasLocked() {
        return false;
    }

    protected boolean isSharedGroup() {
        return false;
    }

    /**
     * Read from the widget, not from editorState: null when no parent group is chosen, otherwise
     * the chosen group's database id.
     */
    protected Long getSelectedParentGroupId() {
        GroupDBModel parent = parentGroupEditor.getParentGroup();
        return parent == null ? null : parent.getIdInDatabase();
    }

    @Override
    protected boolean isScriptEmpty() {
        return isAliasEmpty();
    }

    @Override
    protected void initRequiredFieldsListener() {
        setupListeners();
    }

    @Override
    protected void saveSnippet() {
        saveGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.host_editor_layout, container, false);
        sshEditor = rootView.findViewById(R.id.expandable_ssh);
        telnetEditor = rootView.findViewById(R.id.expandable_telnet);
        parentGroupEditor = rootView.findViewById(R.id.parent_group_editor_layout);
        tagsEditorLayout = rootView.findViewById(R.id.tags_editor_layout);
        chainingHostLayout = rootView.findViewById(R.id.ssh_chaining_hosts_layout);
        sharingLayout = rootView.findViewById(R.id.sharing_layout);
        sharingSwitch = rootView.findViewById(R.id.share_group);
        sharingTitleView = rootView.findViewById(R.id.sharing_title);
        sharingSubtitleView = rootView.findViewById(R.id.sharing_subtitle);
        trialSharingLayout = rootView.findViewById(R.id.ttvs_group_sharing_layout);
        trialSharingSwitch = rootView.findViewById(R.id.ttvs_sharing_checkbox);
        trialSharingTitleView = rootView.findViewById(R.id.ttvs_sharing_title);
        trialSharingSubtitleView = rootView.findViewById(R.id.ttvs_sharing_subtitle);

        // The lambdas read the field each time an editor asks, so if editorState.sshProperties or
        // telnetProperties is replaced later, the editors see the new object.
        sshEditor.setSource(() -> editorState.sshProperties);
        telnetEditor.setSource(() -> editorState.telnetProperties);
        // Listeners are attached before applyState, so any listener that applyState fires only
        // writes back the value it was just given.
        sharingSwitch.setOnCheckedChangeListener((button, checked) -> editorState.shared = checked);
        parentGroupEditor.setOnGroupChangedListener(group -> editorState.parentGroup = group);

        bindViews(rootView);
        presenter = createPresenter(rootView);
        applyState(editorState);
        return wrapContentView(rootView);
    }
}
