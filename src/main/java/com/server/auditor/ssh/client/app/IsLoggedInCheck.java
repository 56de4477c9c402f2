/*
 * A zero-argument function that gives the current login state from AppSettings as a boxed Boolean;
 * SessionStateFactory passes this singleton to SessionState together with the clock function.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;

final class IsLoggedInCheck extends kotlin.jvm.internal.Lambda<Boolean> implements Function0<Boolean> {
    public static final IsLoggedInCheck INSTANCE;

    static {
        IsLoggedInCheck isLoggedInCheck = new IsLoggedInCheck();
        INSTANCE = isLoggedInCheck;
    }

    IsLoggedInCheck() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        // Reads AppSettings again on every invoke; nothing is cached here.
        return Boolean.valueOf(AppSettings.getInstance().isLoggedIn());
    }
}
