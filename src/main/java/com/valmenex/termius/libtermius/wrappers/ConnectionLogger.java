package com.valmenex.termius.libtermius.wrappers;

import java.util.ArrayList;
import java.util.List;

/** What happened while a session connected, line by line, for the connection logs. */
public class ConnectionLogger {
    private final List<String> logs = new ArrayList<>();

    public synchronized void log(String entry) {
        logs.add(entry);
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized String getLastEntry() {
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }
}
