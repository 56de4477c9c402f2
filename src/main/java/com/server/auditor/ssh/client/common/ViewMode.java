package com.server.auditor.ssh.client.common;

/** How a list shows its items; the ordinal is stored, so the order stays. */
public enum ViewMode {
    LIST_MODE, GRID_MODE
}
