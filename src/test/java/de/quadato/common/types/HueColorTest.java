/*
 * Checks that each HueColor form (HSV, XY point, colour temperature, empty) survives toString and
 * FromString and Clone as an equal value, that malformed strings parse to null, and that a picked
 * colour becomes hue and saturation.
 */
package de.quadato.common.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HueColorTest {
	@Test
	public void eachFormSurvivesTheSettingsString() {
		for (HueColor color : new HueColor[]{HueColor.CreateColorHSV(170, 255), HueColor.CreateColorXY(new Point(20000, 30000)), HueColor.CreateAmbience(2700), HueColor.Empty()}) {
			assertEquals(color, HueColor.FromString(color.toString()));
			assertEquals(color, HueColor.Clone(color));
		}
		assertTrue(HueColor.FromString("empty").isEmpty());
		// A short hsv value and an rgb form both parse to null rather than to a colour.
		assertNull(HueColor.FromString("hsv:1"));
		assertNull(HueColor.FromString("rgb:1,2"));
	}

	@Test
	public void aPickedColourTurnsIntoHueAndSaturation() {
		// Pure red maps to hue 0 and saturation 255 and converts back to the same colour.
		final HueColor red = HueColor.CreateColorHSV(Color.RED);
		assertEquals(Integer.valueOf(0), red.getHue());
		assertEquals(Integer.valueOf(255), red.getSaturation());
		assertEquals(Color.RED, red.getColor());
	}
}
