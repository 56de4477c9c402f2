package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import timber.log.Timber;

public class TermiusApplication extends Application {

    private static TermiusApplication instance;
    private static boolean appRooted;
    private static volatile boolean loginInProgress;
    private static volatile boolean reLoginInProgress;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // CrashReporter's default sink writes through Timber, which drops everything until a tree
        // is planted.
        Timber.plant(new Timber.DebugTree());
        // SimpleDraweeView needs Fresco set up before a layout holding one is inflated.
        Fresco.initialize(this);
    }

    public static Context getAppContext() {
        return getTermiusAppContext();
    }

    /** Marks the device as rooted (set from the debug panel). */
    public static void setAppRooted() {
        appRooted = true;
    }

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }

    /** The application itself, for its resources. */
    public static TermiusApplication q() {
        return instance;
    }

    /** The application itself, under the name most callers use. */
    public static TermiusApplication getInstance() {
        return instance;
    }

    /** Set while a login runs, cleared once the server accepted it. */
    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    /** Set while the master password is asked again after an unauthorized answer. */
    public static void setReLoginInProgress(boolean inProgress) {
        reLoginInProgress = inProgress;
    }
}
