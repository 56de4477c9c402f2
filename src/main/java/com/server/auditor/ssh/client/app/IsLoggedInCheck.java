package com.server.auditor.ssh.client.app;

import w.e0.c.a;

final class IsLoggedInCheck extends w.e0.d.m<Boolean> implements a<Boolean> {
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
        // Reads TermiusApplication again on every invoke; nothing is cached here.
        return Boolean.valueOf(TermiusApplication.isLoggedIn());
    }
}
