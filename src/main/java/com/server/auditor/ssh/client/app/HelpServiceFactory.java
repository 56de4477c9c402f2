/*
 * Builds the ClipboardRepository behind ServiceLocator.getHelpService from the application Context
 * that TermiusApplication exposes.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.help.ClipboardRepository;

import kotlin.jvm.functions.Function0;

final class HelpServiceFactory extends kotlin.jvm.internal.Lambda<ClipboardRepository> implements Function0<ClipboardRepository> {
    public static final HelpServiceFactory INSTANCE;

    static {
        HelpServiceFactory helpServiceFactory = new HelpServiceFactory();
        INSTANCE = helpServiceFactory;
    }

    HelpServiceFactory() {
        super(0);
    }

    @Override
    public final ClipboardRepository invoke() {
        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        // Throws a NullPointerException if that getter returns null, so getHelpService must not be
        // first called before the context exists; a failed build is not cached.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(termiusAppContext, "getTermiusAppContext()");
        return new ClipboardRepository(termiusAppContext);
    }
}
