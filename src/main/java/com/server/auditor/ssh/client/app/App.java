package com.server.auditor.ssh.client.app;

public class App {

    private static final App instance = new App();

    public static App getInstance() {
        return instance;
    }
}
