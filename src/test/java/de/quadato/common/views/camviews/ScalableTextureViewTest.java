package de.quadato.common.views.camviews;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoom set on a laid-out view is what the view shows. */
@RunWith(RobolectricTestRunner.class)
public class ScalableTextureViewTest {

    @Test
    public void setScaleZoomsTheShownSurface() {
        final ScalableTextureView view = new ScalableTextureView(RuntimeEnvironment.getApplication());
        view.setSurfaceSize(200, 100);
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);

        view.setScale(2f);

        final float[] values = new float[9];
        view.getTransform(null).getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.001f);
    }
}
