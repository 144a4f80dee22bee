/*
 * Drives a sensor's status screen in a logged-in AppSession and checks what reaches the session's
 * panel object. Each test opens the screen with an action string and a sensor id. It then polls
 * with PanelPages.until until the fragment, a view or the panel state settles, and asserts
 * afterwards. Every session is closed by try-with-resources, so no state carries from one test to
 * the next.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.Strings;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.sensoredit.SensorEditFragment;
import de.quadato.lupusec.fragments.xt.sensorstatus.SensorStatusFragment;
import de.quadato.lupusec.views.graphview.GraphView;

/**
 * A sensor's status screen shows it (its power chart loads) and controls it: its switch turns the panel's power
 * switch on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorStatusTest {

	/**
	 * The two sensor ids these tests address: one answers isSwitchedOn, the other also answers
	 * getLevel.
	 */
	private static final String POWER_SWITCH = "ZS:00c3d405", DIMMER = "ZS:00c3d406";

	@Test
	public void theSwitchTurnsThePowerSwitchOnAndOff() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// The switch must start off, so the first click can only be proved by the panel
			// turning it on.
			assertFalse(app.panel.isSwitchedOn(POWER_SWITCH));
			app.open("GotoSensorStatus", POWER_SWITCH);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorStatusFragment);
			PanelPages.until(app, () -> app.activity().findViewById(R.id.swbSwitch) != null);
			SwitchButton power = app.activity().findViewById(R.id.swbSwitch);
			// The switch is clicked only after it is enabled.
			PanelPages.until(app, power::isEnabled);
			// the power chart samples the panel's history over its width and names the hour it shows
			TextView interval = app.activity().findViewById(R.id.txtIntervalDescription);
			// The chart counts as loaded once the interval text is neither empty nor the
			// retrieving placeholder.
			PanelPages.until(app, () -> interval.getText().length() > 0 && !Strings.Get(R.string.retrieving_ddd).equals(interval.getText().toString()));

			// After each click the test waits on the panel's own state, not on the button, so it
			// checks what was sent.
			power.performClick();
			PanelPages.until(app, () -> app.panel.isSwitchedOn(POWER_SWITCH));
			power.performClick();
			PanelPages.until(app, () -> !app.panel.isSwitchedOn(POWER_SWITCH));
		}
	}

	@Test
	public void aTapAtTheDimmerBarsRightEndSetsTheFullLevel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoSensorStatus", DIMMER);
			// The bar must have been laid out, because the touch position is worked out from its
			// width.
			PanelPages.until(app, () -> app.activity().findViewById(R.id.dibDimmer) != null && app.activity().findViewById(R.id.dibDimmer).getWidth() > 0);
			View bar = app.activity().findViewById(R.id.dibDimmer);
			// Sends a down and then an up event at x = width - 1 and half the height. For a width
			// of 200 that is x = 199, the last pixel inside the bar.
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
				bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
			// the panel's dimmer starts on at 60; levels run from 0 to 100
			PanelPages.until(app, () -> app.panel.getLevel(DIMMER) != 60 || !app.panel.isSwitchedOn(DIMMER));
			// The wait ends on any change from the start state, so these asserts check that the
			// change ended on and at 100.
			assertTrue(app.panel.isSwitchedOn(DIMMER));
			assertEquals(100, app.panel.getLevel(DIMMER));
		}
	}

	@Test
	public void backFromTheEditScreenShowsTheSameSensorAgain() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoSensorStatus", POWER_SWITCH);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorStatusFragment);
			app.open("GotoSensorEdit", POWER_SWITCH);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorEditFragment);

			app.activity().goBack();
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorStatusFragment);
			// Going back must bring back the status screen for the sensor it showed, not some
			// other one.
			assertEquals(POWER_SWITCH, ((SensorStatusFragment) app.activity().contentFragment).sensorId);
		}
	}

	@Test
	public void theHourChartHasAPointForEachPixel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoSensorStatus", POWER_SWITCH);
			PanelPages.until(app, () -> app.activity().findViewById(R.id.swbSwitch) != null);
			SwitchButton power = app.activity().findViewById(R.id.swbSwitch);
			PanelPages.until(app, power::isEnabled);
			power.performClick(); // the panel records the power drawn from now on: the hour has a reading
			PanelPages.until(app, () -> app.panel.isSwitchedOn(POWER_SWITCH));
			long switched = System.currentTimeMillis(); // the reading lies before the windows the taps below ask for
			// The wait runs through PanelPages.until, so the app keeps working while 1.5 s pass.
			PanelPages.until(app, () -> System.currentTimeMillis() > switched + 1500);

			GraphView chart = app.activity().findViewById(R.id.grvPower);
			TextView interval = app.activity().findViewById(R.id.txtIntervalDescription);
			// Day view is chosen first and waited for (a dd.dd.yyyy date), so the hour text that
			// follows proves a fresh hour load.
			app.activity().findViewById(R.id.selViewDay).performClick();
			PanelPages.until(app, () -> interval.getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
			app.activity().findViewById(R.id.selViewHour).performClick();
			PanelPages.until(app, () -> interval.getText().toString().contains(":") && chart.dataCount > 0);
			// One data point per pixel of the graph's drawing width.
			assertEquals(chart.getGraphPixelWidth(), chart.dataCount);
		}
	}

}
