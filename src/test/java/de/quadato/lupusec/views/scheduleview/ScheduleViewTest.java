package de.quadato.lupusec.views.scheduleview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.quadato.lupusec.R;

/** A clock made with a default style resource draws on the default background like the others. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleViewTest {

    @Test
    public void aClockWithAStyleResourceDrawsItsDefaultBackground() {
        final ScheduleView view = new ScheduleView(RuntimeEnvironment.getApplication(), null, 0, 0);
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.view_background), bitmap.getPixel(0, 0));
    }
}
