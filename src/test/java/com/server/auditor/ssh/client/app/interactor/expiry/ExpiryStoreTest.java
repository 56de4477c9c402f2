/*
 * Checks when ExpiryStore reports expiry against UptimeRepository time: with nothing saved, with
 * the current time inside a saved window, with a window not yet open, and with one already ended.
 * The two out-of-window cases also check what the store holds after the check.
 */
package com.server.auditor.ssh.client.app.interactor.expiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.repository.UptimeRepository;
import com.valmenex.terminal.utils.errorreporting.CrashReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpiryStoreTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final UptimeRepository uptime = new UptimeRepository();
    private ExpiryStore store;

    @Before
    public void setUp() {
        store = new ExpiryStore(AppSettings.getInstance().getKeyValueStorage(), CrashReporter.INSTANCE, uptime);
    }

    @Test
    public void unsetStoreIsExpired() {
        assertTrue(store.isExpired());
    }

    @Test
    public void insideTheWindowIsNotExpired() {
        // 50,000 minutes is about 35 days: the window opened 5 days ago.
        store.save("50000", uptime.getUptime() + 30 * DAY, 0);
        assertFalse(store.isExpired());
    }

    @Test
    public void clockBeforeTheWindowIsExpiredAndClears() {
        // Going back 60 minutes from an end two days ahead puts the window's start about 47 hours
        // in the future.
        store.save("60", uptime.getUptime() + 2 * DAY, 0);
        assertTrue(store.isExpired());
        // After the expired check, the offset no longer reads the saved "60" but "181".
        assertEquals("181", store.getOffsetMinutes());
    }

    @Test
    public void pastTheEndIsExpiredAndClears() {
        // An end one millisecond before the current uptime is already past.
        store.save("60", uptime.getUptime() - 1, 5);
        assertTrue(store.isExpired());
        // The secondary value saved as 5 reads back as "0" after the check.
        assertEquals("0", store.getSecondaryTimestamp());
    }
}
