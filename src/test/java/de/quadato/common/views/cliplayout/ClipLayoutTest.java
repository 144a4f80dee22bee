package de.quadato.common.views.cliplayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.quadato.common.R;

/**
 * The border colour reads back however it was given: from the layout's attributes, as a colour
 * list or as a colour set after a list; a radius set on a laid-out view turns its clipping on; and a border width set
 * on a laid-out view moves the border's rectangle in by half of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipLayoutTest {

    @Test
    public void theBorderColourReadsBackFromXmlAndFromAList() {
        final ClipLayout fromXml = new ClipLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.borderColor, "#ff0000").build());
        assertEquals(Color.RED, fromXml.getBorderColor());

        final ClipLayout fromList = new ClipLayout(RuntimeEnvironment.getApplication());
        fromList.setBorderColor(ColorStateList.valueOf(Color.BLUE));
        assertEquals(Color.BLUE, fromList.getBorderColor());
    }

    @Test
    public void aColourSetAfterAListStaysOnAStateChange() {
        final ClipLayout layout = new ClipLayout(RuntimeEnvironment.getApplication());
        layout.setBorderColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.BLUE, Color.GREEN}));
        layout.setBorderColor(Color.RED);

        layout.setPressed(true);

        assertEquals(Color.RED, layout.getBorderColor());
    }

    @Test
    public void aRadiusSetAfterLayoutTurnsClippingOn() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ClipLayout layout = new ClipLayout(activity);
        layout.setRadius(0);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        assertFalse(layout.clipEnabled);

        layout.setRadius(10);
        ShadowLooper.idleMainLooper();

        assertTrue(layout.clipEnabled);
    }

    @Test
    public void aBorderWidthSetAfterLayoutMovesTheBorderRectangle() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ClipLayout layout = new ClipLayout(activity);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        layout.setBorderWidth(10);
        ShadowLooper.idleMainLooper();

        assertEquals(5f, layout.borderRect.left, 0f);
        assertEquals(layout.getWidth() - 5f, layout.borderRect.right, 0f);
    }
}
