/*
 * Measures and lays out a ScalableTextureView whose surface is 200x100 inside a 400x200 box. It
 * then sets a zoom and reads back the transform matrix; the scale entries must equal the zoom.
 * With aspect keeping off, that must still hold after a resize to 300x150. A third test calls the
 * texture listener as TextureView would and checks that the view's SurfaceListener hears true.
 */
package de.quadato.common.views.camviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The zoom set on a laid-out view is what the view shows, also after a resize, and its surface
 * listener hears when the texture is available.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalableTextureViewTest {

    @Test
    public void setScaleZoomsTheShownSurface() {
        final ScalableTextureView view = new ScalableTextureView(RuntimeEnvironment.getApplication());
        // The surface has the same 2:1 ratio as the 400x200 view, and the test expects the matrix
        // scale to be the zoom alone.
        view.setSurfaceSize(200, 100);
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);

        view.setScale(2f);

        final float[] values = new float[9];
        // getTransform(null) returns a new Matrix holding the current transform.
        view.getTransform(null).getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.001f);
    }

    @Test
    public void aZoomWithoutKeptAspectStaysShownAfterAResize() {
        final ScalableTextureView view = new ScalableTextureView(RuntimeEnvironment.getApplication());
        view.setKeepAspect(false);
        view.setSurfaceSize(200, 100);
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        view.setScale(2f);

        // 300x150 keeps the 2:1 ratio, so only the size changes, not the shape.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 150);

        final float[] values = new float[9];
        view.getTransform(null).getValues(values);
        // The zoom must survive the new layout, not be reset by it.
        assertTrue(view.isZoomed());
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void theSurfaceListenerHearsTheTextureBecomeAvailable() {
        final ScalableTextureView view = new ScalableTextureView(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda store a result, since captured locals must be
        // effectively final.
        final boolean[] available = {false};
        view.setSurfaceListener((textureView, isAvailable) -> available[0] = isAvailable);

        // What TextureView does once it has made the view's texture
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 200);

        assertTrue(available[0]);
    }
}
