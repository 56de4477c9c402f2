/*
 * The constructor finds the parent-group editor in rootView and makes a tap on it open a dialog.
 * The list comes from the editor's selectable groups at tap time, and the choice goes back through
 * applyGroup.
 */
package com.server.auditor.ssh.client.fragments.editors.presenters;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;

import java.util.List;

/**
 * Drives the group editor's parent picker: a tap lists "no parent group" and the groups that may
 * be chosen, and applies the choice.
 */
public class GroupEditorPresenter implements EditorPresenter {

    private final Activity activity;
    private final ParentGroupEditorLayout parentGroupEditor;

    public GroupEditorPresenter(Activity activity, FragmentManager fragmentManager,
                                GroupDBModel parentGroup, View rootView) {
        this.activity = activity;
        parentGroupEditor = rootView.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setOnClickListener(v -> showPicker());
    }

    private void showPicker() {
        List<GroupDBModel> groups = parentGroupEditor.getSelectableGroups();
        // One extra slot at index 0 holds the no-parent entry, so group i sits at title i + 1. For
        // example, with groups A and B the titles are none, A, B.
        CharSequence[] titles = new CharSequence[groups.size() + 1];
        titles[0] = activity.getString(R.string.no_parent_group);
        for (int i = 0; i < groups.size(); i++) {
            titles[i + 1] = groups.get(i).getTitle();
        }
        // The click handler undoes the shift: which 0 applies null, and which 2 applies
        // groups.get(1), here B.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.hint_parent_group_edittext)
                .setItems(titles, (dialog, which) ->
                        parentGroupEditor.applyGroup(which == 0 ? null : groups.get(which - 1)))
                .show();
    }
}
