/*
 * Draws the standard drawer arrow icon and, on top of it, a filled circle whose colour follows a
 * severity string. "critical" gives a red dot, "medium" gives a green dot, and any other value,
 * including null, draws nothing extra. The dot's position and radius come from dimension resources
 * read once in the constructor. Both paints are built once and reused on every draw. setSeverity
 * stores the value and invalidates the drawable, so the next draw shows the change.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import java.util.Objects;

public final class NotificationDotDrawable extends DrawerArrowDrawable {
    public static final Companion Companion = new Companion();
    private final int indicatorOffsetX;
    private final int indicatorOffsetY;
    /**
     * Passed to drawCircle as the radius, so the dot's diameter is twice this pixel size.
     */
    private final int indicatorSize;
    private final Paint redPaint;
    private final Paint greenPaint;
    /**
     * Starts empty, so no dot is drawn until setSeverity is called with a matching value.
     */
    private String severity;

    public NotificationDotDrawable(Context context) {
        super(context);
        this.indicatorOffsetX = context.getResources().getDimensionPixelSize(R.dimen.drawer_notification_dot_x_offset);
        this.indicatorOffsetY = context.getResources().getDimensionPixelSize(R.dimen.drawer_notification_dot_y_offset);
        this.indicatorSize = context.getResources().getDimensionPixelSize(R.dimen.drawer_notification_dot_size);
        Paint redPaintLocal = new Paint();
        redPaintLocal.setColor(ContextCompat.getColor(context, R.color.palette_red));
        redPaintLocal.setAntiAlias(true);
        this.redPaint = redPaintLocal;
        Paint greenPaintLocal = new Paint();
        greenPaintLocal.setColor(ContextCompat.getColor(context, R.color.palette_green));
        greenPaintLocal.setAntiAlias(true);
        this.greenPaint = greenPaintLocal;
        this.severity = "";
    }

    public final void setSeverity(String value) {
        this.severity = value;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The arrow is drawn first so the dot is painted over it.
        super.draw(canvas);
        // The dot fades out as the drawer arrow progresses.
        if (Objects.equals(this.severity, "critical")) {
            // The alpha falls linearly with progress: 0 gives 255, 0.5 gives 255 - 127.5 = 127.5,
            // cast down to 127, and 1 gives 0.
            this.redPaint.setAlpha((int) (255.0f - (getProgress() * 255.0f)));
            // The two offsets are the circle's centre in the canvas's pixel coordinates.
            canvas.drawCircle((float) this.indicatorOffsetX, (float) this.indicatorOffsetY, (float) this.indicatorSize, this.redPaint);
        } else if (Objects.equals(this.severity, "medium")) {
            this.greenPaint.setAlpha((int) (255.0f - (getProgress() * 255.0f)));
            canvas.drawCircle((float) this.indicatorOffsetX, (float) this.indicatorOffsetY, (float) this.indicatorSize, this.greenPaint);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
