package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.sensoredit.SensorEditFragment;

/** A12: editing a sensor: the screen loads the sensor's settings page and its delete, once confirmed, removes it from the panel. */
@RunWith(RobolectricTestRunner.class)
public class SensorEditTest {

	private static final String SMOKE = "RF:00a1b203";

	@Test
	public void deleteConfirmedRemovesTheSensorFromThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// the screen is opened from the sensor list, which shows once the polling has read the sensors
			PanelPages.until(app, SensorDataProvider::IsReady);
			app.open("GotoSensorEdit", SMOKE);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorEditFragment);
			// the sensor's settings are the panel's own edit page, in the screen's web view
			PanelPages.until(app, () -> {
				WebView page = app.activity().findViewById(R.id.webview);
				return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/setting/get.htm?page=deviceEdit&id=" + SMOKE);
			});

			app.activity().findViewById(R.id.imbDelete).performClick();
			app.idle();
			app.activity().findViewById(R.id.btnConfirmDelete).performClick();
			PanelPages.until(app, () -> !app.panel.getDeviceIds().contains(SMOKE));
			assertTrue(app.panel.getDeviceIds().contains("RF:00a1b201"));
		}
	}

}
