/*
 * Checks the data binding generated for the sensor_property layout under Robolectric. Each test
 * inflates the layout, binds a SensorProperty whose text and visibility come from lambdas, and
 * calls executePendingBindings so the views are updated before they are read. The tests cover the
 * plain and xhdpi variants, and whether a SensorProperty that nothing holds can be collected while
 * its SensorData stays alive.
 */
package de.quadato.lupusec.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty;

/** sensor_property has a plain and an xhdpi variant; the root tag picks the binding class. */
@RunWith(RobolectricTestRunner.class)
public class SensorPropertyBindingTest {

	private static SensorPropertyBinding inflate() {
		// Inflates through a context carrying an AppCompat theme rather than the bare application,
		// so any theme attributes the layout uses can be resolved.
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		// Passing false means the FrameLayout only supplies layout params and the inflated root is
		// not added to it.
		return DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sensor_property, new FrameLayout(context), false);
	}

	@Test
	public void boundPropertyReachesItsViews() {
		SensorPropertyBinding binding = inflate();
		assertTrue(binding instanceof SensorPropertyBindingImpl);

		// The value lambda gives "42" and the suffix is " %", so the status text below reads "42
		// %".
		binding.setProperty(new SensorProperty(null, 0, 0, " %", data -> "42", data -> true));
		binding.executePendingBindings();
		assertEquals("42 %", binding.txtLightStatus.getText().toString());
		// No drawable: the image part is hidden.
		assertEquals(View.GONE, binding.imgProperty.getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void xhdpiVariantGetsItsOwnBinding() {
		SensorPropertyBinding binding = inflate();
		assertTrue(binding instanceof SensorPropertyBindingXhdpiImpl);

		// With no suffix and a null value, the binding falls back to "-".
		binding.setProperty(new SensorProperty(null, 0, 0, null, data -> null, data -> true));
		binding.executePendingBindings();
		assertEquals("-", binding.txtLightStatus.getText().toString());
	}

	@Test
	public void aPropertyNoLongerHeldIsCollectedWhileItsDataLives() throws Exception {
		SensorData data = new SensorData("1"); // sensor data outlive the tiles that show it
		WeakReference<SensorProperty> dropped = new WeakReference<>(new SensorProperty(data, 0, 0, null, d -> "42", d -> true));
		// Polls for up to 10 s, calling System.gc every 20 ms, until the weak reference clears. If
		// the SensorData kept a strong reference to the property, it would never clear and the
		// assertion fails.
		for (long end = System.currentTimeMillis() + 10000; dropped.get() != null; Thread.sleep(20)) {
			assertTrue("the property was not collected in 10 s", System.currentTimeMillis() < end);
			System.gc();
		}
		SensorPropertyBinding binding = inflate(); // a property still held still follows its data
		binding.setProperty(new SensorProperty(data, 7, 0, null, d -> "21", d -> true));
		binding.executePendingBindings();
		// Field 7 is the id the bound property was built with, so the change must leave the
		// binding with work pending.
		data.notifyPropertyChanged(7);
		assertTrue(binding.hasPendingBindings());
	}
}
