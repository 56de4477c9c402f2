/*
 * Base view that works out a terminal grid from its measured size, its padding and the character
 * cell size in TerminalSettings, and keeps a session in step with that grid. The session is never
 * held directly: each access looks it up again by terminalSessionId in SessionManager. A set id
 * can therefore still yield null once SessionManager no longer has that session. Subclasses supply
 * updateSize, which resizeSession calls just before resizing the session.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmenex.termius.libtermius.wrappers.SessionManager;

import vt.terminal.core.session.TerminalSession;
import vt.terminal.core.settings.TerminalSettings;

public abstract class AbsTerminalView extends View {
    private TerminalSettings terminalSettings;
    private boolean attachedView;

    // Resizes the attached session to the current view size; returns the session's result.
    protected boolean resizeSession() {
        int rows = getRows();
        int columns = getColumns();
        boolean sessionInitialized = false;
        if (rows != 0 && columns != 0) {
            updateSize();
            if (hasSession()) {
                TerminalSession session = getCurrentTerminalSession();
                sessionInitialized = session.resize(
                        rows,
                        columns,
                        getTerminalWidth(),
                        getTerminalHeight()
                );
            }
        }
        return sessionInitialized;
    }

    private Integer terminalSessionId = null;

    public AbsTerminalView(Context context) {
        super(context);
        onInit();
    }

    public AbsTerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public AbsTerminalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    /**
     * Runs from every constructor before subclass field initializers, so an override must not rely
     * on subclass fields that are set by initializers.
     */
    protected void onInit() {}

    public boolean hasSession() {
        if (terminalSessionId != null) {
            return SessionManager.getInstance().getTerminalSession(terminalSessionId) != null;
        } else {
            return false;
        }
    }

    public int getColumns() {
        if (getTerminalSettings() == null) {
            return 1;
        }
        int charWidth = getTerminalSettings().getCharWidth();
        if (charWidth == 0) {
            return 1;
        }
        // Integer division drops any partial cell: 500 px of width with 12 px cells gives 41
        // columns.
        return getTerminalWidth() / charWidth;
    }

    public TerminalSession getCurrentTerminalSession() {
        if (terminalSessionId != null) {
            return SessionManager.getInstance().getTerminalSession(terminalSessionId);
        } else {
            return null;
        }
    }

    public int getRows() {
        if (getTerminalSettings() == null) {
            return 1;
        } else {
            int charHeight = getTerminalSettings().getCharHeight();
            if (charHeight == 0) {
                return 1;
            } else {
                int rows = getTerminalHeight() / charHeight;
                // Example: a measured height of 500 with padding 10 at top and bottom leaves 480
                // px, and 24 px cells give 20 rows. A negative result, from padding larger than
                // the height, becomes 0, which makes resizeSession skip the resize.
                return rows < 0 ? 0 : rows;
            }
        }
    }

    public int getTerminalHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    public Integer getTerminalSessionId() {
        return terminalSessionId;
    }

    public TerminalSettings getTerminalSettings() {
        return terminalSettings;
    }

    public int getTerminalWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setAttachedView(boolean view) {
        if (hasSession()) {
            // The flag reaches the emulator only when a session exists, but the field is updated
            // either way.
            getCurrentTerminalSession().getEmulator().setAttached(view);
        }
        attachedView = view;
    }

    public void setTerminalSessionId(Integer sessionId) {
        terminalSessionId = sessionId;
    }

    public void setTerminalSettings(TerminalSettings settings) {
        terminalSettings = settings;
        TerminalSession session = getCurrentTerminalSession();
        // Settings reach the emulator before resizeSession runs, because it reads the new cell
        // size to compute rows and columns.
        if (session != null) {
            session.getEmulator().setSettings(settings);
        }
        resizeSession();
    }

    protected abstract void updateSize();
}
