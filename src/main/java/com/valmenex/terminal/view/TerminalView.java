package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import vt.terminal.core.TerminalKeyEvent;
import vt.terminal.core.emulator.TerminalEmulator;
import vt.terminal.core.session.TerminalSession;
import vt.terminal.core.settings.TerminalSettings;

/**
 * Shows the screen of the bound session, one text line a row, and resizes the session to its own
 * size; the listener hears of each new size, of a tap that focuses the terminal and of each key
 * or text typed on a hardware or the soft keyboard.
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
    protected void onInit() {
        setFocusableInTouchMode(true);
    }

    /** The screen follows the session's output: each write to it draws the view again. */
    @Override
    public void setTerminalSettings(TerminalSettings settings) {
        super.setTerminalSettings(settings);
        TerminalSession session = getCurrentTerminalSession();
        if (session != null) {
            session.getEmulator().setOnChangedListener(this::postInvalidate);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            if (listener != null) {
                listener.onTerminalFocused(this);
            }
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /** The soft keyboard's text and keys reach the listener as the hardware keys do. */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_NULL;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                return sendKey(new TerminalKeyEvent(text.toString()), true);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TerminalKeyEvent key = TerminalKeyEvent.fromKeyEvent(event);
        return key == null ? super.onKeyDown(keyCode, event) : sendKey(key, false);
    }

    /** The boolean handed on tells text from the soft keyboard from a pressed key. */
    private boolean sendKey(TerminalKeyEvent key, boolean softKeyboard) {
        if (listener != null) {
            listener.onKeyEvent(this, key, softKeyboard);
        }
        return true;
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
