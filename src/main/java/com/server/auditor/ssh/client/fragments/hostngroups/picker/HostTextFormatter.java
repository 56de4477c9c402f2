package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

/** A host's alias, or its address when it has none. */
public class HostTextFormatter implements TextFormatter<Host> {
    @Override
    public CharSequence format(Host host) {
        return TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias();
    }
}
