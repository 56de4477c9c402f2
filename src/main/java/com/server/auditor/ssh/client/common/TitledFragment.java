package com.server.auditor.ssh.client.common;

/** A screen whose title its host shows. */
public interface TitledFragment {
    int getTitleResId();
}
