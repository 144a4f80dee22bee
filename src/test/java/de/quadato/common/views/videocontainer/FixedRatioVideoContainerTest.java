/*
 * Places a FixedRatioVideoContainer 400 pixels wide with wrap-content height in a shown activity
 * and checks that its height follows the aspect ratio: 300 at first, then 200 after a new ratio is
 * set.
 */
package de.quadato.common.views.videocontainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ratio set on a shown container sizes it at once. */
@RunWith(RobolectricTestRunner.class)
public class FixedRatioVideoContainerTest {

    @Test
    public void aNewRatioResizesAShownContainer() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FixedRatioVideoContainer container = new FixedRatioVideoContainer(activity);
        final FrameLayout root = new FrameLayout(activity);
        root.addView(container, new FrameLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling the main looper runs the pending layout pass, so getHeight returns the measured
        // size; the 300 equals 400 × 3 / 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, container.getHeight());

        // 400 / 2 gives 200; the second idle lets the layout pass requested by the new ratio run
        // before the height is read.
        container.setAspectRatio(2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, container.getHeight());
    }
}
