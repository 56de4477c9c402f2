package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

public class TermiusApplication extends Application {

    private static TermiusApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return getTermiusAppContext();
    }

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }
}
