package de.quadato.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.PointF;

import androidx.databinding.ObservableArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilTest {
	/**
	 * GetXYFromColor gives CIE x and y in the scale GetColorFromXY reads (times 10000 the panel's
	 * 0 to 65279 values), so a pure colour goes there and back unchanged.
	 */
	@Test
	public void cieXyOfAColourLeadsBackToIt() {
		final PointF white = MiscUtil.GetXYFromColor(Color.WHITE);
		// D65 white point: x 0.3127, y 0.3290 of 65279
		assertEquals(20414, white.x * 10000, 5);
		assertEquals(21477, white.y * 10000, 5);

		for (int color : new int[]{Color.WHITE, Color.RED, Color.GREEN}) {
			assertEquals(Integer.toHexString(color), color, MiscUtil.GetColorFromXY(MiscUtil.GetXYFromColor(color)));
		}
	}

	/**
	 * A colour temperature between two rows of the table (a light's or group's kelvin slider) mixes
	 * their colours, and the colour of a temperature leads back to it.
	 */
	@Test
	public void aColourTemperatureMixesTheTableRowsAndLeadsBack() {
		assertEquals(Color.rgb(255, 171, 91), MiscUtil.GetColorFromKelvin(2750));
		assertEquals(4000, MiscUtil.GetKelvinFromColor(MiscUtil.GetColorFromKelvin(4000)), 20);
	}

	/** Read-only views of a list that stays in use are collected once dropped, and the list still takes changes. */
	@Test
	public void droppedReadOnlyViewsOfALiveListAreCollected() throws InterruptedException {
		final ObservableArrayList<String> list = new ObservableArrayList<>();
		final WeakReference<?> collection = new WeakReference<>(CollectionsUtil.GetReadOnlyObservableCollection(list));
		final WeakReference<?> view = new WeakReference<>(CollectionsUtil.GetReadOnlyObservableList(list));
		for (int i = 0; i < 50 && (collection.get() != null || view.get() != null); i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(collection.get());
		assertNull(view.get());
		list.add("a");
	}
}
