package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.schedule.IpcScheduleFragment;
import de.quadato.lupusec.AppSession;

/** The camera's recording plan is loaded, one day's recording times are deleted on the screen and the plan is saved to the device. */
@RunWith(RobolectricTestRunner.class)
public class IpcScheduleTest {

	@Test
	public void mondayClearedInTheDayEditorIsSavedToTheCamera() throws Exception {
		try (AppSession app = camera()) {
			app.open("GotoIpcSchedule", null);
			app.waitFor(() -> app.activity().contentFragment instanceof IpcScheduleFragment
					&& ((IpcScheduleFragment) app.activity().contentFragment).m_scheduleSettings != null);
			click(app, R.id.btlMonday);
			click(app, R.id.imbDelete);
			click(app, R.id.btnConfirmDelete);
			click(app, R.id.btlBack); // leaves the day editor with its rows
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			app.waitFor(() -> day(1).optInt("RecordMask") == 0);
			assertEquals("Sunday keeps its recording", 1, day(0).optInt("RecordMask"));
		}
	}

	/** The first time section of a day (0 Sunday) of the camera's recording plan. */
	private static JSONObject day(int day) {
		try {
			return config("Record").getJSONArray("TimeSection").getJSONArray(day).getJSONObject(0);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static AppSession camera() {
		AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch();
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		return app;
	}

	private static void click(AppSession app, int id) {
		app.waitFor(() -> app.activity().findViewById(id) != null && app.activity().findViewById(id).isShown());
		app.activity().findViewById(id).performClick();
		app.idle();
	}

	/** A config of channel 0 as the camera holds it, read through a session of its own. */
	@SuppressWarnings("deprecation")
	private static JSONObject config(String name) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[64 * 1024];
			INetSDK.GetNewDevConfig(handle, name, 0, buffer, buffer.length, new Integer(0), 5000);
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
