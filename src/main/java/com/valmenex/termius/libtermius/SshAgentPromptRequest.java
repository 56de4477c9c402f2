package com.valmenex.termius.libtermius;

/**
 * Asks whether the server may use the forwarded agent; handed in by the native library.
 */
public abstract class SshAgentPromptRequest {
    public abstract void accept();
}
