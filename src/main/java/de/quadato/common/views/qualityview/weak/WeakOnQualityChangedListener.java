/*
 * A quality-change listener that holds its target only weakly and forwards each change, together
 * with the target or null, to an abstract two-argument method.
 */
package de.quadato.common.views.qualityview.weak;

import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.views.qualityview.QualityView;

import java.lang.ref.WeakReference;

public abstract class WeakOnQualityChangedListener<T> extends DisposableClass implements QualityView.OnQualityChangeListener {
    public WeakReference<T> reference;

    public WeakOnQualityChangedListener(@Nullable T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    @Override
    public void dispose(){
        if(reference != null) {
            reference.clear();
            // After dispose the field is null, so later notifications pass a null target.
            reference = null;
        }
        super.dispose();
    }

    @Override
    public void onQualityChanged(ImageQuality quality) {
        // Subclasses must handle a null target, which arrives after dispose or once the target has
        // been garbage-collected.
        onQualityChanged(quality, (reference == null) ? null : reference.get());
    }

    public abstract void onQualityChanged(@Nullable ImageQuality quality, @Nullable T reference);
}
