package com.server.auditor.ssh.client.app;

import w.e0.c.a;

final class CurrentTimeSupplier extends w.e0.d.m<Long> implements a<Long> {
    public static final CurrentTimeSupplier INSTANCE;

    static {
        CurrentTimeSupplier currentTimeSupplier = new CurrentTimeSupplier();
        INSTANCE = currentTimeSupplier;
    }

    CurrentTimeSupplier() {
        super(0);
    }

    @Override
    public final Long invoke() {
        // Wall-clock milliseconds since the epoch. The value can jump if the device clock is
        // changed.
        return Long.valueOf(System.currentTimeMillis());
    }
}
