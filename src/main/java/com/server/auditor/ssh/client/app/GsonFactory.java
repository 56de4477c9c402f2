/*
 * Returns a Gson with default settings; ServiceLocator caches it in gsonHolder, and each factory
 * that calls getGson receives that cached instance.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

final class GsonFactory extends kotlin.jvm.internal.Lambda<Gson> implements Function0<Gson> {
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
        return new Gson();
    }
}
