package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import de.quadato.common.types.ArmState;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.appconfig.AppConfigFragment;
import de.quadato.lupusec.fragments.xt.appconfig.ArmStateRowView;
import de.quadato.lupusec.fragments.xt.appconfig.SensorRowView;
import de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig;

/**
 * The per-profile app config. Its tutorial runs once; leaving with unsaved changes asks first: confirming saves a
 * checked arm-state tile, a changed menu order and an option to the profile's dashboard, menu and app config, and
 * declining keeps the old config. Home's PIR camera tile, checked here, shows the sensor's new name after a rename,
 * and its shutter tile, checked too, ignores UP and DOWN while it shows the shutter moving.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private static final String CAMERA = "RF:00a1b209", CAMERA_NAME = "Garden camera", SHUTTER = "ZS:00c3d408";

	@Test
	public void tilesMenuOrderAndOptionsAreSavedToTheProfile() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			PanelPages.until(app, SensorDataProvider::IsReady); // the screen lists the sensors the polling has read
			AppConfigFragment config = openPastTheTutorial(app);
			assertFalse(((XTAppConfig) SettingsManager.GetActiveAppConfig()).getShowTutorial());

			ArmStateRowView armTile = armStateRow(app, "AREA1" + ArmState.Arm);
			assertFalse(armTile.isChecked());
			armTile.findViewById(R.id.btlCheck).performClick();
			for (String name : new String[] {CAMERA_NAME, "Living room shutter"}) {
				View sensor = app.viewWithText(name);
				while (!(sensor instanceof SensorRowView))
					sensor = (View) sensor.getParent();
				sensor.findViewById(R.id.btlCheck).performClick();
			}
			String first = SettingsManager.GetActiveMenuConfig().get(0).getAction();
			String second = SettingsManager.GetActiveMenuConfig().get(1).getAction();
			config.onCellsSwapped((GridLayout) app.activity().findViewById(R.id.menuList), 0, 1);
			SwitchButton keepScreenOn = app.activity().findViewById(R.id.swiKeepScreenOn);
			boolean keptOn = keepScreenOn.isChecked();
			keepScreenOn.setChecked(!keptOn);

			// back asks first; confirming saves, and the screen is left once the save has finished
			assertTrue(config.onBackKeyPressed());
			app.idle();
			app.activity().findViewById(R.id.btnConfirmSave).performClick();
			app.waitFor(() -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			assertEquals(second, SettingsManager.GetActiveMenuConfig().get(0).getAction());
			assertEquals(first, SettingsManager.GetActiveMenuConfig().get(1).getAction());
			assertTrue(SettingsManager.GetActiveDashboardConfig().contains("AREA1" + ArmState.Arm));
			assertEquals(!keptOn, ((XTAppConfig) SettingsManager.GetActiveAppConfig()).getKeepScreenOn());

			// home's camera tile follows a rename made on the panel's own web page (a browser)
			app.waitFor(() -> app.views(R.id.txtPirName).size() == 1);
			TextView tileName = app.<TextView>views(R.id.txtPirName).get(0);
			assertEquals(CAMERA_NAME, tileName.getText().toString());
			renameOnThePanel(app, CAMERA, "Gate camera");
			PanelPages.until(app, () -> "Gate camera".equals(tileName.getText().toString()));

			// home's shutter tile: UP and DOWN while it shows the shutter moving do nothing
			View tile = app.views(R.id.imbShutterDown).get(0);
			while (!(tile.getTag() instanceof ShutterConfig))
				tile = (View) tile.getParent();
			tile.findViewById(R.id.imbShutterDown).performClick();
			PanelPages.until(app, ((ShutterConfig) tile.getTag())::isMoving);
			tile.findViewById(R.id.imbShutterUp).performClick();
			tile.findViewById(R.id.imbShutterDown).performClick();
			long end = System.currentTimeMillis() + 1000; // time for a command to reach the panel
			PanelPages.until(app, () -> System.currentTimeMillis() > end);
			assertEquals("GotoHome", app.activity().getBackstack().getCurrentEntry().getFragmentAction());
			assertEquals(0, app.panel.getLevel(SHUTTER));
		}
	}

	/** Renames a sensor as the panel's web page does: basic auth, a fresh token, the edit post. */
	private static void renameOnThePanel(AppSession app, String id, String name) throws IOException {
		String action = "http://127.0.0.1:" + app.panel.getPort() + "/action/";
		String auth = "Basic " + Base64.getEncoder().encodeToString((AppSession.USER + ":" + AppSession.PASSWORD).getBytes(StandardCharsets.UTF_8));
		URLConnection tokenGet = new URL(action + "tokenGet").openConnection();
		tokenGet.setRequestProperty("Authorization", auth);
		String token = new String(tokenGet.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*\"message\"\\s*:\\s*\"([^\"]*)\".*", "$1");
		URLConnection post = new URL(action + "deviceEditPost?id=" + URLEncoder.encode(id, StandardCharsets.UTF_8) + "&sname=" + URLEncoder.encode(name, StandardCharsets.UTF_8)).openConnection();
		post.setRequestProperty("Authorization", auth);
		post.setRequestProperty("X-Token", token);
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace(" ", "").contains("\"result\":1"));
	}

	@Test
	public void leavingWithUnsavedChangesAsksAndDecliningKeepsTheOldConfig() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			openPastTheTutorial(app);
			armStateRow(app, "AREA2" + ArmState.Disarm).findViewById(R.id.btlCheck).performClick();

			assertTrue("back left the screen with unsaved changes", app.activity().contentFragment.onBackKeyPressed());
			app.idle();
			View decline = app.activity().findViewById(R.id.btnDeclineSave);
			assertEquals(View.VISIBLE, decline.getVisibility());
			decline.performClick();
			app.waitFor(() -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			assertFalse(SettingsManager.GetActiveDashboardConfig().contains("AREA2" + ArmState.Disarm));
		}
	}

	@Test
	public void anEmptyMenuFileOpensTheScreenWithTheDefaultMenu() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// the menu file as a save cut short leaves it
			AppSession.context().openFileOutput(app.profile.getUId() + "MNU", Context.MODE_PRIVATE).close();
			SettingsManager.Unload();
			openPastTheTutorial(app);
			assertNotNull(SettingsManager.GetActiveMenuConfig().get(0));
		}
	}

	/** The first visit runs the tutorial; its last step reopens the screen without it. */
	private static AppConfigFragment openPastTheTutorial(AppSession app) {
		app.open("GotoAppConfig", "");
		app.waitFor(() -> app.activity().contentFragment instanceof AppConfigFragment);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (int step = 0; step < 5 && app.activity().findViewById(R.id.tutorialLayout).getVisibility() == View.VISIBLE; step++) {
			app.activity().findViewById(R.id.tutorialLayout).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		app.waitFor(() -> app.activity().contentFragment instanceof AppConfigFragment
				&& app.activity().findViewById(R.id.tutorialLayout).getVisibility() != View.VISIBLE);
		return (AppConfigFragment) app.activity().contentFragment;
	}

	private static ArmStateRowView armStateRow(AppSession app, String id) {
		ArmStateRowView row = find(app.activity().findViewById(R.id.armStateContainer), id);
		assertNotNull("no row " + id, row);
		return row;
	}

	private static ArmStateRowView find(View view, String id) {
		if (view instanceof ArmStateRowView && id.equals(((ArmStateRowView) view).getArmStateId()))
			return (ArmStateRowView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ArmStateRowView found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}
}
