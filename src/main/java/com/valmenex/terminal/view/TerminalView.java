package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import vt.terminal.core.emulator.TerminalEmulator;
import vt.terminal.core.session.TerminalSession;

/**
 * Shows the screen of the bound session, one text line a row, and resizes the session to its own
 * size; the listener hears of each new size.
 */
public class TerminalView extends AbsTerminalView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TerminalViewListener listener;

    public TerminalView(Context context) {
        super(context);
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTerminalViewListener(TerminalViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeSession();
    }

    @Override
    protected void updateSize() {
        if (listener != null) {
            listener.onSizeChanged(getColumns(), getRows(), getTerminalWidth(), getTerminalHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TerminalSession session = getCurrentTerminalSession();
        if (session == null || getTerminalSettings() == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        TerminalEmulator emulator = session.getEmulator();
        int charHeight = getTerminalSettings().getCharHeight();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(charHeight);
        for (int row = 0; row < emulator.getScreenRows(); row++) {
            canvas.drawText(emulator.getLine(row), getPaddingLeft(),
                    getPaddingTop() + (row + 1) * charHeight, textPaint);
        }
    }
}
