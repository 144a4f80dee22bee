package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.QUERY_DEVICE_LOG_PARAM;
import com.company.NetSDK.SDK_DEVICE_LOG_ITEM_EX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.dahua.R;
import de.quadato.lupusec.AppSession;

/** The camera's e-mail settings are loaded, edited on the screen, saved to the device, and a test mail is sent. */
@RunWith(RobolectricTestRunner.class)
public class IpcEmailConfigurationTest {

	@Test
	public void editedServerAndRecipientAreSavedAndTheTestMailIsSent() throws Exception {
		try (AppSession app = camera()) {
			app.open("GotoIpcEmail", null);
			// Port 25 showing in edtPort is the sign that the loaded config has reached the
			// screen; the edits only start after that.
			app.waitFor(() -> "25".equals(text(app, R.id.edtPort)));

			((TextBox) app.activity().findViewById(R.id.edtSmtpServer)).setText("smtp.example.test");
			// Each recipient is added in the same order: the add button, then the edit box, then
			// the confirm button.
			click(app, R.id.btlAddRecipients);
			((TextBox) app.activity().findViewById(R.id.edtAddRecipients)).setText("owner@example.test");
			click(app, R.id.btnConfirmRecipients);
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			// The device is polled until its Address holds the new server, and then the first
			// Receivers entry must be the added address.
			app.waitFor(() -> "smtp.example.test".equals(config("Email").optString("Address")));
			assertEquals("owner@example.test", config("Email").getJSONArray("Receivers").getString(0));

			click(app, R.id.btnEmailTest);
			// The test mail is recognised by a TestMail entry in the camera's log.
			app.waitFor(() -> loggedOperations().contains("TestMail"));
		}
	}

	@Test
	public void moreRecipientsThanTheCameraHoldsAreSavedUpToItsSlots() throws Exception {
		try (AppSession app = camera()) {
			app.open("GotoIpcEmail", null);
			app.waitFor(() -> "25".equals(text(app, R.id.edtPort)));
			// Six recipients are entered; the wait only asks that the fourth appear in the saved
			// Receivers list.
			for (int i = 1; i <= 6; i++) {
				click(app, R.id.btlAddRecipients);
				((TextBox) app.activity().findViewById(R.id.edtAddRecipients)).setText("r" + i + "@example.test");
				click(app, R.id.btnConfirmRecipients);
			}
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			// optJSONArray returns null while the key is missing, and String.valueOf turns that
			// into "null", so contains stays false and polling goes on.
			app.waitFor(() -> String.valueOf(config("Email").optJSONArray("Receivers")).contains("r4@example.test"));
		}
	}

	private static String text(AppSession app, int id) {
		TextBox box = app.activity().findViewById(id);
		// A missing box yields null, so the port check in the tests stays false until the view
		// exists.
		return box == null ? null : TextBox.GetText(box);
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

	/** The operations in the camera's log, as a session of the test's own reads them. */
	@SuppressWarnings("deprecation")
	private static String loggedOperations() {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			QUERY_DEVICE_LOG_PARAM query = new QUERY_DEVICE_LOG_PARAM();
			// The query spans 2000-01-01 to 2100-01-01 with nEndNum 99; all 100 items are created
			// up front so that every array slot is an object the SDK can fill and the loop can
			// read.
			query.stuStartTime.dwYear = 2000;
			query.stuStartTime.dwMonth = query.stuStartTime.dwDay = 1;
			query.stuEndTime.dwYear = 2100;
			query.stuEndTime.dwMonth = query.stuEndTime.dwDay = 1;
			query.nEndNum = 99;
			SDK_DEVICE_LOG_ITEM_EX[] items = new SDK_DEVICE_LOG_ITEM_EX[100];
			for (int i = 0; i < items.length; i++)
				items[i] = new SDK_DEVICE_LOG_ITEM_EX();
			INetSDK.QueryDeviceLog(handle, query, items, new Integer(0), 5000);
			StringBuilder operations = new StringBuilder();
			for (SDK_DEVICE_LOG_ITEM_EX item : items)
				operations.append(new String(item.szOperation, java.nio.charset.StandardCharsets.UTF_8).trim()).append('\n');
			return operations.toString();
		} finally {
			INetSDK.Logout(handle);
		}
	}

	/** A config as the camera holds it, read through a session of its own. */
	@SuppressWarnings("deprecation")
	private static JSONObject config(String name) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[64 * 1024];
			// Channel -1 is passed here, where the info test passes channel 0.
			INetSDK.GetNewDevConfig(handle, name, -1, buffer, buffer.length, new Integer(0), 5000);
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
