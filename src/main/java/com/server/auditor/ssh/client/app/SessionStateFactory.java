/*
 * Builds the SessionState returned by getSessionHolder from two stateless function singletons, the
 * login check and the millisecond clock, so SessionState gets fresh values whenever it calls them.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.SessionState;

import kotlin.jvm.functions.Function0;

final class SessionStateFactory extends kotlin.jvm.internal.Lambda<SessionState> implements Function0<SessionState> {
    public static final SessionStateFactory INSTANCE;

    static {
        SessionStateFactory sessionStateFactory = new SessionStateFactory();
        INSTANCE = sessionStateFactory;
    }

    SessionStateFactory() {
        super(0);
    }

    @Override
    public final SessionState invoke() {
        return new SessionState(IsLoggedInCheck.INSTANCE, CurrentTimeSupplier.INSTANCE);
    }
}
