package de.quadato.common.views.calendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draw a simple dot on the bottom of the CalendarDay. The next available position is at the
 * bottom, the left-right position depends on how many spans are present
 */
public class DotSpan implements LineBackgroundSpan {

    public static final float DEFAULT_RADIUS = 3;

    public final float radius;
    public final int color;

    /**
     * Create a span with default radius and no specified color
     */
    public DotSpan() {
        this.radius = DEFAULT_RADIUS;
        // Color 0 means "keep the paint's current color". Because of this, fully transparent black
        // cannot be requested as a dot color.
        this.color = 0;
    }

    /**
     * Create a span with specified radius and color
     *
     * @param radius radius for the dot
     * @param color  color of the dot
     */
    public DotSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    /**
     * Create a span with default radius and specified color
     *
     * @param color color of the dot
     */
    public DotSpan(int color) {
        this.radius = DEFAULT_RADIUS;
        this.color = color;
    }

    /**
     * Create a span with specified radius and no specified color
     *
     * @param radius radius for the dot
     */
    public DotSpan(float radius) {
        this.radius = radius;
        this.color = 0;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence charSequence, int start, int end, int lineNum) {

        // The Paint is shared with the text drawing, so its color is saved here and restored after
        // the circle is drawn.
        int previousColor = paint.getColor();
        if (color != 0) {
            paint.setColor(color);
        }

        float cx = (left + right) / 2.0f;
        // The center sits one radius below the line bottom, so the dot touches the bottom edge.
        // With the default radius 3, the center is 3 px below bottom.
        float cy = bottom + radius;

        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(previousColor);
    }
}
