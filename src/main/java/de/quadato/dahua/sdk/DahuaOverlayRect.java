/*
 * Holds one overlay rectangle on a camera image, made of an id, a type code and a RectF of
 * coordinates. Identity rests on id and type only, while the rectangle itself stays mutable
 * through getRect.
 */
package de.quadato.dahua.sdk;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import de.quadato.common.types.camera.CamView;

import java.util.Locale;
import java.util.Objects;

public class DahuaOverlayRect implements CamView.OverlayRect
{
    public final int overlayId;
    public final int type;

    public final RectF rect = new RectF();

    public DahuaOverlayRect(final int overlayId, final RectF rect, final int type)
    {
        this.overlayId = overlayId;
        this.type = type;
        // RectF.set copies the four coordinates, so later changes to the caller's rect do not move
        // this overlay.
        this.rect.set(rect);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DahuaOverlayRect))
            return false;

        final DahuaOverlayRect other = (DahuaOverlayRect) obj;
        // Coordinates are not compared, so the same id and type with different rectangles still
        // count as equal, as they also do in hashCode.
        return overlayId == other.overlayId && type == other.type;
    }

    @Override
    public int getId()
    {
        return overlayId;
    }

    @Override
    public RectF getRect()
    {
        // Returns the internal mutable rect rather than a copy, so writes through it change this
        // overlay in place.
        return rect;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(overlayId, type);
    }

    @NonNull
    @Override
    public String toString()
    {
        return String.format(Locale.ROOT, "DahuaOverlayRect{id=%d; value=%s; type=%d}", overlayId, rect, type);
    }
}
