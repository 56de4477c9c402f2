package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.help.ClipboardRepository;

import w.e0.c.a;

final class HelpServiceFactory extends w.e0.d.m<ClipboardRepository> implements a<ClipboardRepository> {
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
        // The application context must be available when getHelpService is first called, since
        // this factory fetches it then.
        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        w.e0.d.l.d(termiusAppContext, "getTermiusAppContext()");
        return new ClipboardRepository(termiusAppContext);
    }
}
