package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;

import w.e0.c.a;

final class GsonFactory extends w.e0.d.m<Gson> implements a<Gson> {
    public static final GsonFactory INSTANCE;

    static {
        GsonFactory gsonFactory = new GsonFactory();
        INSTANCE = gsonFactory;
    }

    GsonFactory() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        // Default configuration, shared by every service here that takes a Gson.
        return new Gson();
    }
}
