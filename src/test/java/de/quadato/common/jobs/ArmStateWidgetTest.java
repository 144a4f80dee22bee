/*
 * Drives the arm-state widget from placement to arming under Robolectric. The first test logs in
 * to a local HTTPS panel and creates a widget. It picks the profile and the first area in the
 * config activity and checks the stored WidgetConfig. Then it clicks the widget's arm button and
 * runs the AuthenticationActivity it starts, until the panel reports area 1 armed and area 2 still
 * disarmed. The second test reads an area's state through the cloud service on a background
 * thread. The helper waitFor keeps draining the main looper between checks, so work posted back to
 * it runs while the test waits.
 */
package de.quadato.common.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.quadato.common.types.ArmState;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.widget.AuthenticationActivity;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.armstate.ArmState3in1WidgetConfigActivity;
import de.quadato.common.widget.armstate.ArmState3in1WidgetProvider;
import de.quadato.common.widget.armstate.ArmStateWidgetProviderBase;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import standin.panel.PanelCloud;
import standin.panel.PanelServer;

/**
 * A 3-in-1 arm-state widget placed by the launcher is set up through its config activity (profile, area); it
 * then shows the area's state from the panel, and its arm button, run through AuthenticationActivity, arms that area.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmStateWidgetTest {

	@Test
	public void aConfiguredWidgetShowsTheAreaAndItsArmButtonArmsThePanel() throws Exception {
		// the user has logged in to the panel over TLS once (which pins its certificate) before placing the widget
		PanelServer panel = PanelServer.startHttps(0, AppSession.USER, AppSession.PASSWORD);
		// The profile points at loopback and the port the server picked, since it was started with
		// port 0.
		UserProfile profile = new UserProfile("Panel", "127.0.0.1", panel.getPort(), AppSession.USER, AppSession.PASSWORD, DeviceType.XT3, true, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			// The widget's config activity lists profiles, so the test waits for the login and the
			// home screen before creating the widget.
			app.waitFor(() -> ProfilesManager.IsLoggedIn() && "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			AppWidgetManager manager = AppWidgetManager.getInstance(AppSession.context());
			ShadowAppWidgetManager widgets = shadowOf(manager);
			// The returned id is the one the config intent and the stored WidgetConfig are keyed
			// by.
			int widgetId = widgets.createWidget(ArmState3in1WidgetProvider.class, R.layout.armstate3in1_widget);

			Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			ActivityController<ArmState3in1WidgetConfigActivity> config = Robolectric.buildActivity(ArmState3in1WidgetConfigActivity.class, configure).setup();
			ViewGroup profiles = config.get().findViewById(R.id.profilesScrollContent);
			// Only the launched profile exists, so exactly one row is offered.
			assertEquals(1, profiles.getChildCount());
			// Clicking the profile row brings up its areas, which are collected from the whole
			// window below.
			profiles.getChildAt(0).findViewById(R.id.mainLayout).performClick();
			List<View> areaRows = new ArrayList<>();
			find(config.get().getWindow().getDecorView(), R.id.wid_btnmainLayout, areaRows);
			// The panel has two areas; row 0 is area 1, as the stored config checks further down.
			assertEquals(2, areaRows.size());
			areaRows.get(0).performClick();
			// Runs the work the area click queued on the main looper before the activity's
			// finishing and result are checked.
			idle();
			assertTrue(config.get().isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
			WidgetConfig stored = PersistentSettings.GetWidgetConfig(widgetId);
			assertNotNull(stored);
			assertEquals(Integer.valueOf(1), stored.getArea());

			// the state the widget's views are drawn from
			waitFor(() -> PersistentSettings.GetWidgetArmState(profile.getUId(), 1) == ArmState.Disarm);

			// The arm button does not talk to the panel itself; it starts an activity, which is
			// read back next.
			widgets.getViewFor(widgetId).findViewById(R.id.wid_btnArm).performClick();
			Intent click = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("the arm button started nothing", click);
			assertEquals(AuthenticationActivity.class.getName(), click.getComponent().getClassName());
			// Creating and starting AuthenticationActivity with the click's intent is what sends
			// the arm command to the panel.
			Robolectric.buildActivity(AuthenticationActivity.class, click).setup();
			waitFor(() -> panel.getAreaMode(1) == ArmState.Arm.getValue());
			// Only the configured area is armed; area 2 keeps its disarmed mode.
			assertEquals(ArmState.Disarm.getValue(), panel.getAreaMode(2));
			// The widget's cached state follows the panel once the arm has gone through.
			waitFor(() -> PersistentSettings.GetWidgetArmState(profile.getUId(), 1) == ArmState.Arm);
		} finally {
			// Stopped in finally so a failed assertion does not leave the server's port open.
			panel.stop();
		}
	}

	@Test
	public void aCloudProfilesWidgetReadsTheAreaStateOverXmpp() throws Exception {
		// Plain HTTP this time; the cloud service below relays to this panel.
		PanelServer panel = PanelServer.start(0, AppSession.USER, AppSession.PASSWORD);
		// Makes the panel reachable through the cloud service under the given id and secret.
		PanelCloud cloud = PanelCloud.start(panel, "001d94000001", "panel-secret");
		// The profile names the panel by the cloud id instead of a network address.
		UserProfile profile = new UserProfile("Panel", "001D94000001", 80, AppSession.USER, AppSession.PASSWORD, DeviceType.XT3, false, true);
		try {
			ArmState[] read = new ArmState[1];
			// fetchArmState returns only when it has an answer, so it runs on its own thread while
			// the test thread keeps idling the main looper; the one-element array carries its
			// result out of the lambda.
			Thread widget = new Thread(() -> read[0] = ArmStateWidgetProviderBase.fetchArmState(profile, 1));
			widget.start();
			waitFor(() -> !widget.isAlive());
			assertEquals(ArmState.Disarm, read[0]);
		} finally {
			cloud.stop();
			panel.stop();
		}
	}

	/**
	 * Depth-first walk that adds every view with the id, nested ones included, in layout order.
	 */
	private static void find(View view, int id, List<View> out) {
		if (view.getId() == id)
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), id, out);
	}

	/**
	 * Runs every task queued on the main looper, including those posted by the tasks it runs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 20 ms for up to 30 seconds, idling the main looper before each check. A timeout
	 * or an interrupt fails the test with an AssertionError.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
