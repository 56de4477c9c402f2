package com.server.auditor.ssh.client.group.edit;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;

/** The group editor: a new group, or the stored group whose id it is given. */
public class GroupEditFragment extends AbstractGroupEditFragment {

    public static GroupEditFragment newInstance(long groupId) {
        GroupEditFragment fragment = new GroupEditFragment();
        Bundle args = new Bundle();
        args.putLong("edit_group_model_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitleRes() {
        return getArguments() != null && getArguments().getLong("edit_group_model_id", -1L) != -1L
                ? R.string.edit_group_title : R.string.new_group_title;
    }
}
