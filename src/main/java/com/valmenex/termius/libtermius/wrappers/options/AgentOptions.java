package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.SshAgentStorage;
import com.valmenex.termius.libtermius.SshClient;

/** Agent forwarding for a shell: whether it is on and the keys the agent offers. */
public abstract class AgentOptions implements SshClient.IAgentOptions {
    private final boolean enabled;
    private final SshAgentStorage storage;

    public AgentOptions(boolean enabled, SshAgentStorage storage) {
        this.enabled = enabled;
        this.storage = storage;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public SshAgentStorage getStorage() {
        return storage;
    }
}
