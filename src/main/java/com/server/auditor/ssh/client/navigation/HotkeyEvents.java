package com.server.auditor.ssh.client.navigation;

/** Events of the keyboard shortcuts. */
public final class HotkeyEvents {
    private HotkeyEvents() {
    }

    /** The shortcut for a new item on the screen shown. */
    public static class NewItemEvent {
    }
}
