package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.app.App;

import java.util.List;

/** Saves the commands a session ran among the completions the terminal suggests. */
public class HistorySaveTask implements Runnable {
    private final List<String> commands;

    public HistorySaveTask(List<String> commands) {
        this.commands = commands;
    }

    @Override
    public void run() {
        if (commands == null) return;
        for (String command : commands) {
            App.getInstance().getCompletionDBAdapter().add(command);
        }
    }
}
