package com.server.auditor.ssh.client.interfaces;

/** A screen that names itself in the toolbar. */
public interface ScriptFieldListener {
    int getTitleResId();
}
