package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.walktest.WalkTestFragment;

/** A14: the walk test screen begins and ends the panel's walk test, lists the sensors that report, and leaving it ends a running test. */
@RunWith(RobolectricTestRunner.class)
public class WalkTestTest {

	@Test
	public void theSwitchBeginsTheWalkTestListsReportingSensorsAndEndsIt() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoWalkTest", null);
			until(app, () -> app.activity().contentFragment instanceof WalkTestFragment);
			SwitchButton walking = app.activity().findViewById(R.id.swbWalking);
			ViewGroup rows = app.activity().findViewById(R.id.sensorTestContainer);
			until(app, walking::isEnabled);
			assertFalse(walking.isChecked());

			walking.performClick();
			until(app, app.panel::isWalkTesting);
			until(app, () -> rows.getChildCount() >= 2);
			String name = ((TextView) rows.getChildAt(0).findViewById(R.id.txtName)).getText().toString();
			assertTrue(name, app.panel.getDeviceIds().stream().map(app.panel::getDeviceName).anyMatch(name::equals));

			until(app, () -> walking.isEnabled() && walking.isChecked());
			walking.performClick();
			until(app, () -> !app.panel.isWalkTesting());
			until(app, () -> walking.isEnabled() && !walking.isChecked());
		}
	}

	@Test
	public void leavingTheScreenEndsARunningWalkTest() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoWalkTest", null);
			SwitchButton walking = app.activity().findViewById(R.id.swbWalking);
			until(app, walking::isEnabled);
			walking.performClick();
			until(app, () -> app.panel.isWalkTesting() && walking.isEnabled() && walking.isChecked());

			app.open("GotoHome", null);
			until(app, () -> !app.panel.isWalkTesting());
		}
	}

	/** Runs the main looper with its clock until the condition holds (the screen's polling runs on delayed messages). */
	private static void until(AppSession app, BooleanSupplier condition) {
		app.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}
}
