package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ConcurrentModificationException;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.sensoredit.GroupsPartView;
import de.quadato.lupusec.fragments.xt.sensoredit.SensorEditFragment;

/** Editing a sensor: the screen loads the sensor's settings page, saves its groups on the panel, and its delete, once confirmed, removes it from the panel. */
@RunWith(RobolectricTestRunner.class)
public class SensorEditTest {

	private static final String SMOKE = "RF:00a1b203", SHUTTER = "ZS:00c3d408";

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

	@Test
	public void aGroupTakenOffTheSensorIsSavedOnThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			PanelPages.until(app, SensorDataProvider::IsReady);
			app.open("GotoSensorEdit", SHUTTER);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorEditFragment);
			GroupsPartView groups = ViewUtil.GetViewsOfTypeRecursively(GroupsPartView.class, (ViewGroup) app.activity().contentFragment.getView())[0];
			PanelPages.until(app, () -> { // the screen's own read of the groups, not while a network thread fills its list
				try {
					return groups.pssGroupAdapter.getById(SHUTTER) != null;
				} catch (ConcurrentModificationException filling) {
					return false;
				}
			});
			PanelPages.until(app, () -> app.activity().findViewById(R.id.imbDeleteGroup) != null); // then its row in group 2
			app.activity().findViewById(R.id.imbDeleteGroup).performClick();
			app.activity().findViewById(R.id.imbSave).performClick();
			app.idle();
			app.activity().findViewById(R.id.btnConfirmSave).performClick();
			PanelPages.until(app, () -> !app.panel.isInGroup(SHUTTER, 2));
		}
	}

}
