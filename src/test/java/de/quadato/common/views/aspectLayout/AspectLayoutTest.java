/*
 * Puts an AspectLayout as an activity's content and lets the main looper run layout. It then
 * switches the layout to calculate its width and runs the looper again. Its width must then equal
 * the parent's height.
 */
package de.quadato.common.views.aspectLayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A new sizing mode set on a laid-out view takes effect. */
@RunWith(RobolectricTestRunner.class)
public class AspectLayoutTest {

    @Test
    public void calculateWidthSetAfterLayoutSizesTheViewFromItsHeight() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AspectLayout layout = new AspectLayout(activity);
        activity.setContentView(layout);
        // Runs the pending layout pass, so the mode is changed on a view that is already laid out.
        ShadowLooper.idleMainLooper();

        layout.setCalculateWidth(true);
        // Runs the layout the setter requested; without it the width would still be the old one.
        ShadowLooper.idleMainLooper();

        assertEquals(((View) layout.getParent()).getHeight(), layout.getWidth());
    }
}
