package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nulabinc.zxcvbn.Strength;

/**
 * A bar filled in proportion to a password's zxcvbn score (0 to 4), red when weak, amber when
 * fair, green when strong.
 */
public class PasswordStrengthBar extends View {
    private static final int[] COLORS = {
            Color.rgb(0xD3, 0x2F, 0x2F), Color.rgb(0xD3, 0x2F, 0x2F), Color.rgb(0xF5, 0xA6, 0x23),
            Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0x2E, 0x7D, 0x32)
    };

    private final Paint paint = new Paint();
    private int score = -1;

    public PasswordStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrength(Strength strength) {
        score = strength.getScore();
        invalidate();
    }


    /** The bar's name, read out in place of the picture. */
    public void setPassStrengthLabel(String label) {
        setContentDescription(label);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (score < 0) return;
        paint.setColor(COLORS[score]);
        canvas.drawRect(0, 0, getWidth() * (score + 1) / 5f, getHeight(), paint);
    }
}
