/*
 * Learns a sensor in a logged-in AppSession. It opens the add-sensor screen and switches learn
 * mode on once the switch is enabled. It then waits until the panel is learning and a found-sensor
 * row appears, and adds that row. The panel must gain exactly one device, and going home must end
 * learn mode and keep the device. PanelPages.until waits out each asynchronous step.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.addsensor.AddSensorFragment;
import de.quadato.lupusec.fragments.xt.addsensor.FoundSensorRowView;

/** Learning a sensor: the switch starts the panel's learn mode, a found sensor is listed, adding it puts it on the panel. */
@RunWith(RobolectricTestRunner.class)
public class AddSensorTest {

	@Test
	public void aFoundSensorIsAddedToThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// The device count before learning is taken so that the new id can be read at index
			// before once the list has grown by one.
			int before = app.panel.getDeviceIds().size();
			app.open("GotoAddSensor", null);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof AddSensorFragment);
			SwitchButton learning = app.activity().findViewById(R.id.swbLearning);
			ViewGroup found = app.activity().findViewById(R.id.foundLayoutContainer);
			// The switch is clicked only after it becomes enabled.
			PanelPages.until(app, learning::isEnabled);

			learning.performClick();
			PanelPages.until(app, app.panel::isLearning);
			PanelPages.until(app, () -> foundRow(found) != null);
			foundRow(found).findViewById(R.id.btlAdd).performClick();

			PanelPages.until(app, () -> app.panel.getDeviceIds().size() == before + 1);
			String added = app.panel.getDeviceIds().get(before);
			assertTrue(added, added.startsWith("RF:"));

			app.open("GotoHome", null);
			PanelPages.until(app, () -> !app.panel.isLearning());
			assertEquals(before + 1, app.panel.getDeviceIds().size());
		}
	}

	/**
	 * Scans only the direct children of the container and returns the first FoundSensorRowView, or
	 * null while no sensor has been found yet.
	 */
	private static FoundSensorRowView foundRow(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof FoundSensorRowView)
				return (FoundSensorRowView) container.getChildAt(i);
		return null;
	}

}
