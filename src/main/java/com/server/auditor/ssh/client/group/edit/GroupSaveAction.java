/*
 * No-argument callback handed to GroupSaveUtils.checkBeforeSave. It keeps the fragment, dialog
 * helper and group, so invoking it later resumes the save through checkAndSaveResult; it returns
 * null.
 */
package com.server.auditor.ssh.client.group.edit;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.utils.tags.SaveDialogHelper;

import kotlin.jvm.functions.Function0;

public final class GroupSaveAction implements Function0 {
    public final AbstractGroupEditFragment host;

    public final SaveDialogHelper dialogHelper;

    public final GroupDBModel group;

    public GroupSaveAction(
            AbstractGroupEditFragment host,
            SaveDialogHelper dialogHelper,
            GroupDBModel group) {
        this.host = host;
        this.dialogHelper = dialogHelper;
        this.group = group;
    }

    @Override
    public final Object invoke() {
        host.checkAndSaveResult(dialogHelper, group);
        return null;
    }
}
