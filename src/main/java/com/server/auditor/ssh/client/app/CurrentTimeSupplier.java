/*
 * A zero-argument function returning System.currentTimeMillis() boxed as a Long;
 * SessionStateFactory gives it to SessionState as its clock, read fresh on every invoke.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;

final class CurrentTimeSupplier extends kotlin.jvm.internal.Lambda<Long> implements Function0<Long> {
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
        return Long.valueOf(System.currentTimeMillis());
    }
}
