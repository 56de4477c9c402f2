package com.server.auditor.ssh.client.crypto.listeners;

/** Told when the account's keys are in place. */
public interface ReadyListener {
    void onReady();
}
