/*
 * Tests the walk-test screen of a logged-in app session against the simulated panel in
 * `app.panel`. Each test opens the screen with `app.open` and drives it only by clicking the
 * `swbWalking` switch or navigating away. The switch state and the panel state it should produce
 * are passed as conditions to `PanelPages.until`, not asserted at once, so each step is checked
 * only after the state it depends on has shown up.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.walktest.WalkTestFragment;

/** The walk test screen begins and ends the panel's walk test, lists the sensors that report, and leaving it ends a running test. */
@RunWith(RobolectricTestRunner.class)
public class WalkTestTest {

	@Test
	public void theSwitchBeginsTheWalkTestListsReportingSensorsAndEndsIt() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoWalkTest", null);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof WalkTestFragment);
			SwitchButton walking = app.activity().findViewById(R.id.swbWalking);
			ViewGroup rows = app.activity().findViewById(R.id.sensorTestContainer);
			// The test waits for the switch to report enabled before anything else, and the
			// following assert shows that the screen opens with the switch off.
			PanelPages.until(app, walking::isEnabled);
			assertFalse(walking.isChecked());

			walking.performClick();
			// The click must turn on walk testing on the panel side, not only flip the switch.
			PanelPages.until(app, app.panel::isWalkTesting);
			// At least two rows must exist before the first row's name is read, so `getChildAt(0)`
			// cannot be null.
			PanelPages.until(app, () -> rows.getChildCount() >= 2);
			String name = ((TextView) rows.getChildAt(0).findViewById(R.id.txtName)).getText().toString();
			// The first row's name must equal the name the panel gives one of its device ids.
			// Passing the name as the assert message shows it when no device matches.
			assertTrue(name, app.panel.getDeviceIds().stream().map(app.panel::getDeviceName).anyMatch(name::equals));

			// The second click is made only once the switch shows both enabled and on, so it acts
			// on a started test.
			PanelPages.until(app, () -> walking.isEnabled() && walking.isChecked());
			walking.performClick();
			PanelPages.until(app, () -> !app.panel.isWalkTesting());
			PanelPages.until(app, () -> walking.isEnabled() && !walking.isChecked());
		}
	}

	@Test
	public void leavingTheScreenEndsARunningWalkTest() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoWalkTest", null);
			SwitchButton walking = app.activity().findViewById(R.id.swbWalking);
			PanelPages.until(app, walking::isEnabled);
			walking.performClick();
			PanelPages.until(app, () -> app.panel.isWalkTesting() && walking.isEnabled() && walking.isChecked());

			// Going home involves no click on the switch, so only leaving the screen can end the
			// panel's test here.
			app.open("GotoHome", null);
			PanelPages.until(app, () -> !app.panel.isWalkTesting());
		}
	}

}
