/*
 * Draws a thin scroll indicator for a terminal session's history and fades it out over repeated
 * redraws. Each onDraw sizes the thumb from the emulator's history, screen rows and scroll
 * position, and advances the fade one step. It then schedules another draw 100 ms later until both
 * alphas reach 0. showScroller resets the alphas and restarts the cycle. Nothing is drawn until
 * setTerminalSession supplies a session that has an emulator.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import vt.terminal.core.emulator.TerminalEmulator;
import vt.terminal.core.session.TerminalSession;

public class TerminalScrollerView extends View {
    private int trackColor = Color.GRAY;
    private int trackAlpha = 51;
    private int thumbAlpha = 153;
    /**
     * The thumb fades thumbFadeRate times faster than the track, so the starting values 51 and 153
     * both reach 0 after 51 steps.
     */
    private int thumbFadeRate = 3;
    private int trackFadeRate = 1;

    private float density;

    private float padding = 10;
    private Paint thumbPaint = new Paint();
    private Paint trackPaint = new Paint();

    private TerminalSession terminalSession;

    private void drawTrack(Canvas canvas, float width, float height) {
        int color = Color.argb(this.trackAlpha, Color.red(this.trackColor), Color.green(this.trackColor), Color.blue(this.trackColor));
        this.trackPaint.setColor(color);
        // Moves the origin to the right edge and down, inset by padding. drawThumb draws in this
        // translated space, so the track must be drawn first.
        canvas.translate(getWidth() - width - padding, padding);
        canvas.drawRect(0.0f, 0.0f, width, height - padding * 2, trackPaint);
    }

    private void drawThumb(Canvas canvas, float width, float offset, float length) {
        int color = Color.argb(this.thumbAlpha, Color.red(this.trackColor), Color.green(this.trackColor), Color.blue(this.trackColor));

        this.thumbPaint.setColor(color);

        // The thumb's bottom is shortened by twice the padding, matching the track's inset.
        canvas.drawRect(0.0f, offset, width, offset + length - padding * 2, thumbPaint);
    }

    // Fades the scroller one step; returns true once both track and thumb are fully transparent.
    private boolean advanceFade() {
        if (this.trackAlpha > 0)
            this.trackAlpha -= this.trackFadeRate;
        else
            this.trackAlpha = 0;

        if (this.thumbAlpha > 0)
            this.thumbAlpha -= this.trackFadeRate * this.thumbFadeRate;
        else
            this.thumbAlpha = 0;

        return this.thumbAlpha == 0 && this.trackAlpha == 0;
    }

    private void loadDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
    }

    public TerminalScrollerView(Context context) {
        super(context);
        loadDensity();
    }

    public TerminalScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDensity();
    }

    public TerminalScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDensity();
    }

    public void showScroller() {
        this.trackAlpha = 51;
        this.thumbAlpha = 153;

        // postInvalidate can be called off the UI thread and queues a fresh onDraw, which restarts
        // the fade.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (terminalSession != null && terminalSession.getEmulator() != null) {
            TerminalEmulator emulator = terminalSession.getEmulator();
            float termHeight = emulator.getScreenRows();

            final float scrollWindow = emulator.getHistorySize() + termHeight;
            final float scrollPos = emulator.getScrollPosition();
            final float measuredHeight = getMeasuredHeight();
            // Example: 24 screen rows and 76 history rows give a window of 100. On a 1000 px view
            // the thumb is then 240 px long, and scroll position 50 puts its top at 500 px.
            final float offsetY = scrollPos * measuredHeight / scrollWindow;
            final float height = termHeight * measuredHeight / scrollWindow;

            if (advanceFade()) {
                drawTrack(canvas, 5, getMeasuredHeight());
                drawThumb(canvas, 5, offsetY, height);
            } else {
                drawTrack(canvas, 5, getMeasuredHeight());
                drawThumb(canvas, 5, offsetY, height);
                // At 100 ms per step, a full fade from showScroller takes 51 draws, about five
                // seconds. The final draw schedules no further redraw.
                this.postInvalidateDelayed(100);
            }
        }
    }

    public void setTerminalSession(TerminalSession terminalSession) {
        this.terminalSession = terminalSession;
    }
}
