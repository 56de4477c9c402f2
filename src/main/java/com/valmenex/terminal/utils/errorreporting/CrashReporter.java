/*
 * Sends error reports, user actions, plain messages and a user id through one process-wide
 * ReportSink held in a static field. Callers use the INSTANCE singleton. Each public method
 * forwards its arguments unchanged to the current sink, and all but setUserId first reject null
 * with an exception. Until setDelegate installs another sink, a built-in default writes everything
 * to Timber logs. The field is static and shared, so swapping the sink changes every later call
 * from any caller.
 */
package com.valmenex.terminal.utils.errorreporting;

import kotlin.jvm.internal.Intrinsics;

public final class CrashReporter {

    public static final CrashReporter INSTANCE = new CrashReporter();

    /**
     * Default sink: exceptions and messages are logged at error level through Timber, and the user
     * id at info level.
     */
    private static ReportSink delegate = new ReportSink() {
        @Override
        public void recordException(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            timber.log.Timber.e(exception);
        }

        @Override
        public void recordExceptionWithDetail(
                Throwable exception,
                String detailMessage
        ) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            Intrinsics.checkNotNullParameter(detailMessage, "detailMessage");
            timber.log.Timber.e(exception);
        }

        @Override
        public void recordAction(String action, String label) {
            Intrinsics.checkNotNullParameter(action, "action");
            Intrinsics.checkNotNullParameter(label, "label");
            // Timber.tag sets a one-shot tag for the next logging call only, so it must come
            // directly before Timber.e.
            timber.log.Timber.tag("Exception");
            timber.log.Timber.e("Action = %s; Label = %s;", action, label);
        }

        @Override
        public void setUserId(Integer userId) {
            // A null id is skipped rather than logged.
            if (userId != null) timber.log.Timber.i("Sentry default set userId: %s", userId);
        }

        @Override
        public void recordMessage(String errorMessage) {
            Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
            timber.log.Timber.tag("Exception");
            timber.log.Timber.e(errorMessage);
        }
    };

    private CrashReporter() {}

    /**
     * Replaces the sink for all later reports. A null sink is rejected with an exception before
     * the field changes.
     */
    public final void setDelegate(ReportSink delegate) {
        Intrinsics.checkNotNullParameter(delegate, "data");
        this.delegate = delegate;
    }

    public final void reportMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "errorMessage");
        delegate.recordMessage(message);
    }

    public final void logAction(String action, String label) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(label, "label");
        delegate.recordAction(action, label);
    }

    public final void reportException(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "exception");
        delegate.recordException(throwable);
    }

    public final void reportExceptionWithDetail(
            Throwable throwable,
            String message
    ) {
        Intrinsics.checkNotNullParameter(throwable, "exception");
        Intrinsics.checkNotNullParameter(message, "detailMessage");
        delegate.recordExceptionWithDetail(throwable, message);
    }

    /**
     * This method has no null check, so a null id is passed on, and the default sink then logs
     * nothing.
     */
    public final void setUserId(Integer userId) {
        delegate.setUserId(userId);
    }
}
