package de.quadato.lupusec.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.quadato.lupusec.R;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty;

/** sensor_property has a plain and an xhdpi variant; the root tag picks the binding class. */
@RunWith(RobolectricTestRunner.class)
public class SensorPropertyBindingTest {

	private static SensorPropertyBinding inflate() {
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		return DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sensor_property, new FrameLayout(context), false);
	}

	@Test
	public void boundPropertyReachesItsViews() {
		SensorPropertyBinding binding = inflate();
		assertTrue(binding instanceof SensorPropertyBindingImpl);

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

		binding.setProperty(new SensorProperty(null, 0, 0, null, data -> null, data -> true));
		binding.executePendingBindings();
		assertEquals("-", binding.txtLightStatus.getText().toString());
	}
}
