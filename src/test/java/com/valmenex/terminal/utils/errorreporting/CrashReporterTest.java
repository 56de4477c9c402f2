/*
 * Plants a recording Timber tree and sends one exception and one message through CrashReporter. It
 * checks that the default sink logs both: the exception at error priority with the same throwable,
 * and the message under the tag Exception.
 */
package com.valmenex.terminal.utils.errorreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final List<Object[]> logged = new ArrayList<>();
    private final Timber.Tree tree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            logged.add(new Object[]{priority, tag, message, t});
        }
    };

    @After
    public void uproot() {
        Timber.uproot(tree);
    }

    @Test
    public void defaultSinkRecordsExceptionAndMessage() {
        Timber.plant(tree);
        IllegalStateException error = new IllegalStateException("boom");

        CrashReporter.INSTANCE.reportException(error);
        CrashReporter.INSTANCE.reportMessage("sync failed");

        assertEquals(2, logged.size());
        assertEquals(Log.ERROR, logged.get(0)[0]);
        assertSame(error, logged.get(0)[3]);
        assertEquals("Exception", logged.get(1)[1]);
        assertEquals("sync failed", logged.get(1)[2]);
    }
}
