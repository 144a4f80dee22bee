/*
 * Builds a `ScheduleView` directly on the application context, without an activity or layout. Each
 * test then measures it and either draws it into a bitmap or reads its measured size. The results
 * are compared with values taken from the app's own color, drawable and dimension resources.
 */
package de.quadato.lupusec.views.scheduleview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;

/** A clock made with a default style resource draws on the default background like the others, and a layout's thumbs replace the default ones. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleViewTest {

    @Test
    public void aClockWithAStyleResourceDrawsItsDefaultBackground() {
        // This uses the four-argument constructor with a null attribute set and both style
        // arguments set to 0.
        final ScheduleView view = new ScheduleView(RuntimeEnvironment.getApplication(), null, 0, 0);
        // An exact 200 by 200 spec fixes the size, so the drawing does not depend on how the view
        // sizes itself.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel (0, 0) is the top-left corner. The test expects the `view_background` color there,
        // not the clock's own drawing.
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.view_background), bitmap.getPixel(0, 0));
    }

    @Test
    public void aClockWithAStartThumbFromTheLayoutSizesItselfByThatThumb() {
        // The attribute set carries only `startThumb`, pointing at a drawable, as a layout file
        // would.
        final AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.startThumb, "@drawable/activity_background_no_padding").build();
        final ScheduleView view = new ScheduleView(RuntimeEnvironment.getApplication(), attrs);
        // `UNSPECIFIED` specs let the view pick its own width, so the thumb's size shows in the
        // result.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int thumb = ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.activity_background_no_padding).getIntrinsicWidth();
        // The expected width is 200 dp in pixels plus half the thumb's intrinsic width. For
        // example, a 41 px thumb adds 20, since integer division drops the odd pixel.
        assertEquals(ViewUtil.DpToPx(RuntimeEnvironment.getApplication(), 200f) + thumb / 2, view.getMeasuredWidth());
    }
}
