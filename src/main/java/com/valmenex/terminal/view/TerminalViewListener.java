package com.valmenex.terminal.view;

import android.view.MotionEvent;

import java.util.ArrayList;

import vt.terminal.core.TerminalKeyEvent;

/**
 * Callbacks that a TerminalView's owner implements to hear about readiness, title changes,
 * attachment, focus, key events, scrolling, double taps, size changes and text selection. Several
 * methods receive the TerminalView they concern, so one listener can serve more than one terminal.
 */
public interface TerminalViewListener {
    void onTerminalReady();

    void onTitleChanged(String title);

    void onTerminalAttached(TerminalView terminal);

    void onScrollStart();

    void onTerminalFocused(TerminalView terminal);

    void onTerminalBlurred(TerminalView terminal);

    void onKeyEvent(TerminalView terminal, TerminalKeyEvent gbKeyEvent, boolean b);

    void onScrollEnd();

    void onDoubleTap();

    void onSizeChanged(int columns, int rows, int x, int signY);

    void onTextSelected(TerminalView terminal, ArrayList<String> selections, MotionEvent e);

    void onSelectionCleared();

    void onFocusChanged(TerminalView terminal, boolean b);

    void onScrolled(TerminalView terminal, int currentX, int currentY, int deltaX);
}
