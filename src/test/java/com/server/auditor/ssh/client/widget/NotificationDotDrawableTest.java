/*
 * Renders a NotificationDotDrawable on a canvas that records the colour of each circle instead of
 * painting it. It draws four times while the severity and progress change, then compares the
 * recorded colours with the palette red and green resources.
 */
package com.server.auditor.ssh.client.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDotDrawableTest {

    @Test
    public void dotColourFollowsSeverityAndFadesWithTheArrow() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> dots = new ArrayList<>();
        // The 48 x 48 bitmap only backs the canvas. drawCircle is replaced, so each dot goes into
        // the list and nothing is painted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Keeps the RGB part of getColor and puts getAlpha in the top byte, so a fully
                // faded dot still records its colour, with alpha 0.
                dots.add(paint.getColor() & 0x00FFFFFF | paint.getAlpha() << 24);
            }
        };
        NotificationDotDrawable drawable = new NotificationDotDrawable(context);
        drawable.draw(canvas);
        drawable.setSeverity("critical");
        drawable.draw(canvas);
        drawable.setSeverity("medium");
        drawable.setProgress(1f);
        drawable.draw(canvas);
        drawable.setSeverity("low");
        drawable.draw(canvas);

        int red = ContextCompat.getColor(context, R.color.palette_red);
        int green = ContextCompat.getColor(context, R.color.palette_green);
        // Four draws record only two circles: an opaque red one and a green one with alpha 0.
        assertEquals(List.of(red | 0xFF000000, green & 0x00FFFFFF), dots);
    }
}
