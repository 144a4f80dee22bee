package de.quadato.common.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	public void eachFormKeepsItsValuesAndSurvivesTheSettingsString() {
		final HueColor hsv = HueColor.CreateColorHSV(170, 255);
		assertTrue(hsv.isColor());
		assertFalse(hsv.isColorTemperature());
		assertEquals(Integer.valueOf(170), hsv.getHue());
		assertNull(hsv.getKelvin());
		assertEquals(Color.BLUE, hsv.getColor());

		final HueColor xy = HueColor.CreateColorXY(new Point(20000, 30000));
		assertEquals(Integer.valueOf(20000), xy.getX());
		assertEquals(Integer.valueOf(30000), xy.getY());
		assertNull(xy.getHue());

		final HueColor ambience = HueColor.CreateAmbience(2700);
		assertTrue(ambience.isColorTemperature());
		assertEquals(Integer.valueOf(2700), ambience.getKelvin());

		for (HueColor color : new HueColor[]{hsv, xy, ambience, HueColor.Empty()}) {
			assertEquals(color, HueColor.FromString(color.toString()));
			assertEquals(color, HueColor.Clone(color));
		}
		assertTrue(HueColor.FromString("empty").isEmpty());
		assertNull(HueColor.FromString("hsv:1"));
		assertNull(HueColor.FromString("rgb:1,2"));
	}

	@Test
	public void aPickedColourTurnsIntoHueAndSaturation() {
		final HueColor red = HueColor.CreateColorHSV(Color.RED);
		assertEquals(Integer.valueOf(0), red.getHue());
		assertEquals(Integer.valueOf(255), red.getSaturation());
		assertEquals(Color.RED, red.getColor());
	}
}
