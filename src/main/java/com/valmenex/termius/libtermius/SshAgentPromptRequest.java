package com.valmenex.termius.libtermius;

/**
 * Handed between SshClient and its options by the native library; no caller reads its members yet.
 */
public class SshAgentPromptRequest {
}
