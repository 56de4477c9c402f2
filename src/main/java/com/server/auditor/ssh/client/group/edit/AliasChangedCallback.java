package com.server.auditor.ssh.client.group.edit;

import kotlin.jvm.functions.Function1;

/** Called after each change of the title: the sharing rows and the menu follow it. */
public final class AliasChangedCallback implements Function1<String, Object> {
    private final AbstractGroupEditFragment host;

    public AliasChangedCallback(AbstractGroupEditFragment host) {
        this.host = host;
    }

    @Override
    public Object invoke(String alias) {
        return host.sharingChangedResult();
    }
}
