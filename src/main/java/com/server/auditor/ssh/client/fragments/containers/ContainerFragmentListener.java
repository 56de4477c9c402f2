package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

/** What a list screen asks of the screen that contains it. */
public interface ContainerFragmentListener {
    void onQuickConnect(View cliLayout);

    void openSerialConnection();
}
