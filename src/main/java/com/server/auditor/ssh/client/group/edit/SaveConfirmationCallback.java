/*
 * Adapts a one-argument Kotlin function to the edit fragment. Its Boolean argument goes to
 * saveRequestedResult together with the dialog helper and group fixed at construction, and that
 * call's return value becomes the function's result; each instance is tied to one group.
 */
package com.server.auditor.ssh.client.group.edit;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.utils.tags.SaveDialogHelper;

import kotlin.jvm.functions.Function1;

/** Callback of GroupSaveUtils.checkNeedsConfirmation: hands whether the group is new to the fragment. */
public final class SaveConfirmationCallback implements Function1<Boolean, Object> {
    private final AbstractGroupEditFragment host;
    private final SaveDialogHelper dialogHelper;
    private final GroupDBModel group;

    public SaveConfirmationCallback(AbstractGroupEditFragment host, SaveDialogHelper dialogHelper,
                                    GroupDBModel group) {
        this.host = host;
        this.dialogHelper = dialogHelper;
        this.group = group;
    }

    @Override
    public Object invoke(Boolean isCreate) {
        return host.saveRequestedResult(dialogHelper, group, isCreate);
    }
}
