/*
 * Wraps a camera overlay item together with an absolute expiry time in epoch milliseconds.
 * Subclasses decide how a further item is attached and how the held item is drawn onto a canvas
 * using the video size, matrix and paint. Equality, hashCode and getKey all derive only from the
 * wrapped item, so two holders of equal items compare equal whatever their expiry.
 */
package de.quadato.dahua.sdk;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;

import java.util.Objects;

public abstract class OverlayItemHolder<T extends CamView.OverlayItem> {
    public T item;
    public long endOfLife;
    public OverlayItemHolder(T item, int lifeTimeInMs) {
        this.item = item;
        setLifeTime(lifeTimeInMs);
    }

    public final long getEndOfLife() {
        return endOfLife;
    }
    public final T getItem() {
        return item;
    }
    public final void setItem(T value) {
        if (value == null) throw new IllegalArgumentException("value is null");
        this.item = value;
    }
    @Nullable public abstract <E extends CamView.OverlayItem> Object attachItem(E item, int lifeTimeInMs);
    public abstract void draw(@NonNull Canvas canvas, int videoWidth, int videoHeight, @NonNull Matrix matrix, @NonNull Paint paint);
    public final void setLifeTime(int lifeTimeInMs) {
        // Expiry is the current wall-clock time plus the lifetime. For example, a current time of
        // 1000 and a lifetime of 500 ms gives 1500. A negative lifetime gives a time already past.
        endOfLife = System.currentTimeMillis() + lifeTimeInMs;
    }
    public int getKey() {
        // Returns the item's raw hash, whereas hashCode() returns 31 plus that value through
        // Objects.hash, so the two differ for the same item.
        return item.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof OverlayItemHolder) {
            OverlayItemHolder other = (OverlayItemHolder) obj;
            return this.item.equals(other.item);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(item);
    }
}
