package com.valmenex.terminal.utils.errorreporting;

import w.e0.d.l;

/**
 * Singleton facade that forwards every call to the current ReportSink. Until setDelegate runs,
 * calls go to the built-in default sink below.
 */
public final class CrashReporter {

    public static final CrashReporter INSTANCE = new CrashReporter();

    /**
     * Static, so replacing it through any reference affects every caller of INSTANCE.
     */
    private static ReportSink delegate = new ReportSink() {
        @Override
        public void recordException(Throwable exception) {
            l.e(exception, "exception");
            b0.a.a.d(exception);
        }

        @Override
        public void recordExceptionWithDetail(
                Throwable exception,
                String detailMessage
        ) {
            l.e(exception, "exception");
            l.e(detailMessage, "detailMessage");
            b0.a.a.d(exception);
        }

        @Override
        public void recordAction(String action, String label) {
            l.e(action, "action");
            l.e(label, "label");
            b0.a.a.g("Exception");
            b0.a.a.c("Action = %s; Label = %s;", action, label);
        }

        @Override
        public void setUserId(Integer userId) {
            // A null userId is ignored by the default sink, and nothing is logged.
            if (userId != null) b0.a.a.e("Sentry default set userId: %s", userId);
        }

        @Override
        public void recordMessage(String errorMessage) {
            l.e(errorMessage, "errorMessage");
            b0.a.a.g("Exception");
            b0.a.a.c(errorMessage);
        }
    };

    private CrashReporter() {}

    public final void setDelegate(ReportSink delegate) {
        l.e(delegate, "data");
        // This writes the static field, so the last call wins for the whole process.
        this.delegate = delegate;
    }

    public final void reportMessage(String message) {
        l.e(message, "errorMessage");
        delegate.recordMessage(message);
    }

    public final void logAction(String action, String label) {
        l.e(action, "action");
        l.e(label, "label");
        delegate.recordAction(action, label);
    }

    public final void reportException(Throwable throwable) {
        l.e(throwable, "exception");
        delegate.recordException(throwable);
    }

    public final void reportExceptionWithDetail(
            Throwable throwable,
            String message
    ) {
        l.e(throwable, "exception");
        l.e(message, "detailMessage");
        delegate.recordExceptionWithDetail(throwable, message);
    }

    /**
     * No null check here, so a null userId reaches the delegate as is.
     */
    public final void setUserId(Integer userId) {
        delegate.setUserId(userId);
    }
}
