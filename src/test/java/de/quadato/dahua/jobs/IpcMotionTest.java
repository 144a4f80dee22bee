/*
 * Each test logs in with a fixed profile, opens the motion screen and waits until its settings
 * have loaded, then works the screen's controls. Saving is checked from outside the app: config
 * opens its own SDK session and reads the MotionDetect config the camera holds. The second test
 * checks only the save dialog that back shows after an unsaved change.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.switchview.Switch;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.motiondetection.IpcMotionFragment;
import de.quadato.lupusec.AppSession;

/**
 * The camera's motion detection is loaded, its e-mail action switched on and its first region's sensitivity and
 * threshold set on the screen, and saved to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcMotionTest {

	@Test
	public void mailOnMotionIsSavedToTheCamera() throws Exception {
		try (AppSession app = camera()) {
			app.open("GotoIpcMotion", null);
			// A non-null settings field marks the device config as loaded; controls changed before
			// that could be overwritten.
			app.waitFor(() -> app.activity().contentFragment instanceof IpcMotionFragment
					&& ((IpcMotionFragment) app.activity().contentFragment).settings != null);
			((Switch) app.activity().findViewById(R.id.swiEMail)).setChecked(true);
			// the first region's sliders
			click(app, R.id.imbEditRegions);
			IpcMotionFragment screen = (IpcMotionFragment) app.activity().contentFragment;
			screen.sensitivitySeekBar.setProgress(80);
			screen.thresholdSeekBar.setProgress(5);
			// Back leaves the region editing, so the save button that click waits for is shown
			// again.
			screen.onBackKeyPressed();
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			// Saving runs asynchronously, so the device config is polled until the mail flag
			// arrives.
			app.waitFor(() -> config("MotionDetect").optJSONObject("EventHandler").optBoolean("MailEnable"));
			JSONObject region = config("MotionDetect").getJSONArray("Region").getJSONObject(0);
			// The sliders' progress values 80 and 5 come back unchanged as SenseLevel and
			// Threshold.
			assertEquals(80, region.getInt("SenseLevel"));
			assertEquals(5, region.getInt("Threshold"));
		}
	}

	@Test
	public void backClosesTheSaveDialog() {
		try (AppSession app = camera()) {
			app.open("GotoIpcMotion", null);
			app.waitFor(() -> app.activity().contentFragment instanceof IpcMotionFragment
					&& ((IpcMotionFragment) app.activity().contentFragment).settings != null);
			Switch mail = app.activity().findViewById(R.id.swiEMail);
			// Flipping the switch from whatever state it loaded with always makes an unsaved
			// change.
			mail.setChecked(!mail.isChecked());
			IpcMotionFragment screen = (IpcMotionFragment) app.activity().contentFragment;
			screen.onBackKeyPressed();
			// With an unsaved change, the first back shows the save dialog instead of leaving.
			assertTrue(screen.saveDialog.isSaveDialogShown());
			screen.onBackKeyPressed();
			// A second back only closes the dialog again.
			assertFalse(screen.saveDialog.isSaveDialogShown());
		}
	}

	private static AppSession camera() {
		AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch();
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		return app;
	}

	private static void click(AppSession app, int id) {
		// Polls until the view exists and is shown, since it may belong to a screen or dialog
		// still being built.
		app.waitFor(() -> app.activity().findViewById(id) != null && app.activity().findViewById(id).isShown());
		app.activity().findViewById(id).performClick();
		// Lets the work posted by the click run before the next step.
		app.idle();
	}

	/** A config of channel 0 as the camera holds it, read through a session of its own. */
	@SuppressWarnings("deprecation")
	private static JSONObject config(String name) {
		// A login of its own, so reading does not touch the app's session.
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			// Room for 65536 chars; what the SDK leaves unfilled stays '\0', which trim strips
			// because it is below ' '.
			char[] buffer = new char[64 * 1024];
			INetSDK.GetNewDevConfig(handle, name, 0, buffer, buffer.length, new Integer(0), 5000);
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			// Turns bad JSON into a test failure instead of a checked exception.
			throw new AssertionError(e);
		} finally {
			// Logs out even when parsing fails, so no session is left open.
			INetSDK.Logout(handle);
		}
	}
}
