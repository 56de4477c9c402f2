/*
 * Shows one terminal session and forwards the user's input to it. The view finds its session by
 * the id stored in the fragment arguments and uses one fixed-cell settings object. While the
 * fragment is started, the fragment listens on the event bus, and it reapplies those settings when
 * its own session reports a connection. Keys go to the session, and focus brings up the soft
 * keyboard. The static parameters method sizes new sessions with the same cell size the view uses.
 */
package com.server.auditor.ssh.client.terminals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.sessions.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.terminal.view.TerminalViewListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import termcore.lib.terminal.session.TerminalSession;
import vt.terminal.core.TerminalKeyEvent;
import vt.terminal.core.settings.TerminalSettings;

/** Shows one terminal session's screen and hands what the user types to the session. */
public class TerminalScreenFragment extends Fragment implements TerminalViewListener {
    /**
     * Argument key; keeping the id in arguments lets it survive fragment recreation.
     */
    private static final String SESSION_ID = "session_id";
    /**
     * Cell size in pixels, used both for the view settings and for the row and column math in
     * parameters, so the two agree.
     */
    private static final int CHAR_WIDTH = 20;
    private static final int CHAR_HEIGHT = 40;

    /**
     * One instance is shared, so the view gets the same settings on first show and on every
     * reconnect.
     */
    private final TerminalSettings settings = new TerminalSettings(CHAR_WIDTH, CHAR_HEIGHT);
    private TerminalView terminalView;

    public static TerminalScreenFragment newInstance(int sessionId) {
        Bundle arguments = new Bundle();
        arguments.putInt(SESSION_ID, sessionId);
        TerminalScreenFragment fragment = new TerminalScreenFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The parameters of a session that the screen will show in the frame: as many rows and
     * columns as the frame holds, or the given ones before the frame is laid out.
     */
    static TerminalParameters parameters(View frame, int rows, int columns) {
        // A frame that is not laid out yet reports 0 for both sizes, which takes the fallback
        // branch below.
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (width < CHAR_WIDTH || height < CHAR_HEIGHT) {
            return new TerminalParameters(rows, columns, 0, 0);
        }
        // Integer division drops partial cells: a 1080 by 1930 frame gives 1930/40 = 48 rows and
        // 1080/20 = 54 columns.
        return new TerminalParameters(height / CHAR_HEIGHT, width / CHAR_WIDTH, height, width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        terminalView = new TerminalView(requireContext());
        terminalView.setTerminalViewListener(this);
        // The view looks the session up by this id.
        terminalView.setTerminalSessionId(requireArguments().getInt(SESSION_ID));
        terminalView.setTerminalSettings(settings);
        return terminalView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a session that connects while the screen
        // is stopped is not seen here.
        EventBusProvider.getBus().register(this);
        terminalView.requestFocus();
    }

    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    /** A session that connects under this screen's id (again, after a retry) takes the view's settings and size. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionConnected(SessionConnectedEvent event) {
        // Events for other sessions share the bus and are ignored.
        if (event.sessionId == requireArguments().getInt(SESSION_ID)) {
            terminalView.setTerminalSettings(settings);
        }
    }

    @Override
    public void onKeyEvent(TerminalView terminal, TerminalKeyEvent key, boolean softKeyboard) {
        vt.terminal.core.session.TerminalSession session = terminal.getCurrentTerminalSession();
        // Only termcore sessions take input here; other session types get nothing.
        if (session instanceof TerminalSession) {
            ((TerminalSession) session).write(key.getText());
        }
    }

    @Override
    public void onTerminalFocused(TerminalView terminal) {
        InputMethodManager keyboard = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it on.
        keyboard.showSoftInput(terminal, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onTerminalReady() {
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onTerminalAttached(TerminalView terminal) {
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onTerminalBlurred(TerminalView terminal) {
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onDoubleTap() {
    }

    /** The view has resized its session already. */
    @Override
    public void onSizeChanged(int columns, int rows, int x, int signY) {
    }

    @Override
    public void onTextSelected(TerminalView terminal, ArrayList<String> selections, MotionEvent e) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onFocusChanged(TerminalView terminal, boolean b) {
    }

    @Override
    public void onScrolled(TerminalView terminal, int currentX, int currentY, int deltaX) {
    }
}
