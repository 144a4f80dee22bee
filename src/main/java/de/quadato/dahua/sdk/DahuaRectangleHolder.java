/*
 * Wraps a DahuaOverlayRect for drawing on a canvas, with a lifetime handled by the
 * OverlayItemHolder base. attachItem moves a newer rectangle into the held item and returns where
 * it used to be. draw scales the stored coordinates to the view size and can then map them through
 * a matrix.
 */
package de.quadato.dahua.sdk;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;

public class DahuaRectangleHolder extends OverlayItemHolder<DahuaOverlayRect>
{
    /**
     * Both rects are static and shared by every holder, so the rect returned by attachItem keeps
     * its values only until the next attachItem call.
     */
    public final static RectF drawRect = new RectF();
    public final static RectF resultRect = new RectF();

    public DahuaRectangleHolder(DahuaOverlayRect item, int durationMs)
    {
        super(item, durationMs);
    }

    @Nullable
    @Override
    public <E extends CamView.OverlayItem> RectF attachItem(E item, int durationMs)
    {
        if (item instanceof DahuaOverlayRect)
        {
            // The old coordinates are saved first because the next line overwrites the held rect
            // in place.
            resultRect.set(getItem().getRect());
            getItem().getRect().set(((DahuaOverlayRect) item).getRect());
            // Attaching an update also renews the lifetime with the new duration.
            setLifeTime(durationMs);
            return resultRect;
        }
        else
            return null;
    }

    @Override
    public void draw(@NonNull Canvas canvas, @IntRange(from = 1L) int width, @IntRange(from = 1L) int height, @Nullable Matrix matrix, @NonNull Paint paint)
    {
        final RectF rect = getItem().getRect();
        // Coordinates are multiplied by the view size, so left 0.25 with width 800 becomes pixel
        // 200.
        drawRect.set(rect.left * width, rect.top * height, rect.right * width, rect.bottom * height);
        // The optional matrix maps the already scaled rectangle, after the view-size step.
        if (matrix != null)
            matrix.mapRect(drawRect);
        canvas.drawRect(drawRect, paint);
    }

    @NonNull
    @Override
    public String toString()
    {
        return getItem().toString();
    }
}
