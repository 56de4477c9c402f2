/*
 * Receiver for the reports CrashReporter forwards. Implement it and pass it to setDelegate to
 * change where reports go.
 */
package com.valmenex.terminal.utils.errorreporting;

public interface ReportSink {
    void recordException(Throwable exception);

    void recordExceptionWithDetail(
            Throwable exception,
            String detailMessage
    );

    void recordAction(String action, String label);

    void setUserId(Integer userId);

    void recordMessage(String errorMessage);
}
