/*
 * Measures a ScaleLayout at exactly 400 by 300 and lays it out with one child, then checks that
 * the child was measured to the full size and kept a scale of 1 on both axes.
 */
package de.quadato.common.views.scalelayout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child that fills the layout is measured to the layout's size and shown unscaled. */
@RunWith(RobolectricTestRunner.class)
public class ScaleLayoutTest {

    @Test
    public void aMatchParentChildFillsTheLayoutUnscaled() {
        final ScaleLayout layout = new ScaleLayout(RuntimeEnvironment.getApplication(), null);
        final View child = new View(RuntimeEnvironment.getApplication());
        // The child takes RelativeLayout params with MATCH_PARENT on both sides, which is why its
        // expected measured size equals the layout's 400 by 300.
        layout.addView(child, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 300);

        assertEquals(400, child.getMeasuredWidth());
        assertEquals(300, child.getMeasuredHeight());
        // The delta of 0 demands exactly 1, so any scaling applied to a child that already fits
        // would fail here.
        assertEquals(1f, child.getScaleX(), 0f);
        assertEquals(1f, child.getScaleY(), 0f);
    }
}
