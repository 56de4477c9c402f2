/*
 * Adapts a one-argument Kotlin function that takes linked host ids to the edit fragment. The
 * dialog helper and group fixed at construction go with the ids to openGroupSharingResult, and
 * that call's return value becomes the function's result, so each instance serves one group only.
 */
package com.server.auditor.ssh.client.group.edit;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.utils.tags.SaveDialogHelper;

import kotlin.jvm.functions.Function1;

/** Called by GroupSaveUtils.saveGroup when the group's hosts must be shared first. */
public final class GroupSharingCallback implements Function1<Long[], Object> {
    private final AbstractGroupEditFragment host;
    private final SaveDialogHelper dialogHelper;
    private final GroupDBModel group;

    public GroupSharingCallback(AbstractGroupEditFragment host, SaveDialogHelper dialogHelper,
                                GroupDBModel group) {
        this.host = host;
        this.dialogHelper = dialogHelper;
        this.group = group;
    }

    @Override
    public Object invoke(Long[] linkedHostsIds) {
        return host.openGroupSharingResult(dialogHelper, group, linkedHostsIds);
    }
}
