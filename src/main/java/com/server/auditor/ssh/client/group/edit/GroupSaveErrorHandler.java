/*
 * One-argument error callback for GroupSaveUtils.saveGroup: it casts its argument to Throwable and
 * passes it to the fragment's saveErrorResult.
 */
package com.server.auditor.ssh.client.group.edit;

import kotlin.jvm.functions.Function1;

public final class GroupSaveErrorHandler implements Function1 {
    public final AbstractGroupEditFragment owner;

    public GroupSaveErrorHandler(AbstractGroupEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object error) {
        owner.saveErrorResult((Throwable) error);
        return null;
    }
}
