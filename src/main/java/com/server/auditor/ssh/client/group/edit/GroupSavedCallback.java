/*
 * Lets Kotlin code call the edit fragment as a no-argument function: invoke returns whatever the
 * fragment's popBackStackResult returns, unchanged.
 */
package com.server.auditor.ssh.client.group.edit;

import kotlin.jvm.functions.Function0;

/** Success callback of GroupSaveUtils.saveGroup: the editor closes. */
public final class GroupSavedCallback implements Function0<Object> {
    private final AbstractGroupEditFragment host;

    public GroupSavedCallback(AbstractGroupEditFragment host) {
        this.host = host;
    }

    @Override
    public Object invoke() {
        return host.popBackStackResult();
    }
}
