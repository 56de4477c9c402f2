/*
 * Tests how a terminal view turns its measured size and terminal settings into columns and rows,
 * and pushes them to the session registered under its id. Also tests how a terminal session lays
 * output out on the screen and in history. register files a session with SessionManager the same
 * way opened sessions are filed. view builds a measured view whose listener proxy records each
 * onSizeChanged call into sizes.
 */
package com.valmenex.terminal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.terminal.session.transports.local.LocalTransportFactory;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import vt.terminal.core.emulator.TerminalEmulator;
import vt.terminal.core.session.TerminalSession;
import vt.terminal.core.settings.TerminalSettings;

@RunWith(RobolectricTestRunner.class)
public class TerminalViewTest {
    private final List<int[]> sizes = new ArrayList<>();

    /** A session filed under the id as SessionManager files the sessions it opens. */
    private static TerminalSession register(int id) {
        SessionManager manager = SessionManager.getInstance();
        // Allocating the id creates the storage entry that the session is attached to below, so
        // the view can find the session by id.
        manager.allocateNextTerminalSessionId(id, new Connection("localhost", ConnectionType.local));
        // The termcore session is returned as the view-side session type, so it must be a subclass
        // of that type. Its 80 is the column count that a view too small to resize leaves
        // unchanged.
        termcore.lib.terminal.session.TerminalSession session = new termcore.lib.terminal.session.TerminalSession(
                new LocalTransportFactory("/bin/sh").create(), StandardCharsets.UTF_8, 24, 80);
        manager.mSessionStorageService.mTerminalSessions.get(id).setSession(session);
        return session;
    }

    private TerminalView view(int width, int height, int padding) {
        TerminalView view = new TerminalView(RuntimeEnvironment.getApplication());
        view.setPadding(padding, padding, padding, padding);
        view.setTerminalViewListener((TerminalViewListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TerminalViewListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onSizeChanged")) {
                        sizes.add(new int[]{(int) a[0], (int) a[1], (int) a[2], (int) a[3]});
                    }
                    return null;
                }));
        // Exact specs fix the view's measured size to width by height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return view;
    }

    @Test
    public void settingsResizeTheSessionToWholeCells() {
        TerminalSession session = register(7);
        // Padding of 10 on each side leaves 800 x 590. The expected 80 columns, 24 rows and width
        // 800 fit cells of 10 by 24: 800 / 10 = 80, and 590 / 24 = 24 with 14 left over.
        TerminalView view = view(820, 610, 10);
        view.setTerminalSessionId(7);

        view.setTerminalSettings(new TerminalSettings(10, 24));

        assertEquals(80, view.getColumns());
        assertEquals(24, view.getRows());
        assertEquals(80, session.getEmulator().getScreenColumns());
        assertEquals(24, session.getEmulator().getScreenRows());
        // Exactly one size change is reported, with 800 as its third argument.
        assertEquals(1, sizes.size());
        assertEquals(800, sizes.get(0)[2]);
    }

    @Test
    public void viewSmallerThanACellResizesNothing() {
        TerminalSession session = register(8);
        TerminalView view = view(9, 600, 0);
        view.setTerminalSessionId(8);

        view.setTerminalSettings(new TerminalSettings(10, 24));

        // With a width of 9 the column count is 0, no size change is reported and the session
        // keeps its 80 columns.
        assertEquals(0, view.getColumns());
        assertTrue(sizes.isEmpty());
        assertEquals(80, session.getEmulator().getScreenColumns());
    }

    @Test
    public void withoutSettingsTheViewCountsOneCell() {
        TerminalView view = view(800, 600, 0);
        // Before any settings are applied, the view reports one column and one row.
        assertEquals(1, view.getColumns());
        assertEquals(1, view.getRows());
        assertFalse(view.hasSession());
    }

    @Test
    public void outputFillsTheScreenAndScrollsIntoHistory() {
        TerminalSession session = new TerminalSession();
        TerminalEmulator emulator = session.getEmulator();
        // The screen is three rows of ten columns. resize reports true here and false for zero
        // rows below.
        assertTrue(session.resize(3, 10, 100, 72));
        byte[] out = "one\r\ntwo\r\n\u001b[1mthree\u001b[0m\r\nfour-is-long\r\nfünf".getBytes(StandardCharsets.UTF_8);
        // The first write ends after "one\r\n" and "two\r\n", which are 10 bytes, so the bold
        // escape arrives in the second write.
        emulator.write(out, 0, 10);
        emulator.write(out, 10, out.length - 10);

        // Six lines go onto three rows. "four-is-long" wraps after ten cells into a second line,
        // and one, two and three scroll into history. "fünf" takes five bytes but four cells, and
        // the escapes add no text.
        assertEquals(3, emulator.getHistorySize());
        assertEquals("four-is-lo", emulator.getLine(0));
        assertEquals("ng", emulator.getLine(1));
        assertEquals("fünf", emulator.getLine(2));
        assertEquals(3, emulator.getScrollPosition());
        assertFalse(session.resize(0, 10, 0, 0));
    }
}
