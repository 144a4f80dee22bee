package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.InitialSettings;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.dialogs.OkCancelDialogFragment;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.lupusec.AppSession;

/** The camera's system information is shown, each fact once also after coming back to it, and the factory reset, once confirmed, restores its settings. */
@RunWith(RobolectricTestRunner.class)
public class IpcCapsTest {

	@Test
	public void infoShowsTheSerialAndTheConfirmedResetRestoresTheSettings() throws Exception {
		// Writing a name other than Channel 1 first is what lets the later wait tell that the
		// reset restored the default.
		setConfig("ChannelTitle", new JSONObject().put("Name", "Garden"));
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME); // no release notes in the one dialog slot
		try (AppSession app = camera()) {
			app.open("GotoIpcInfo", null);
			app.waitForText("IPC000000037777");
			app.waitFor(() -> app.activity().findViewById(R.id.btnReset).isEnabled());
			app.activity().findViewById(R.id.btnReset).performClick();
			// The dialog is found by type among the activity's fragments, and its view must exist
			// before btnOk can be looked up in it.
			app.waitFor(() -> okCancelDialog(app) != null && okCancelDialog(app).getView() != null);
			okCancelDialog(app).getView().findViewById(R.id.btnOk).performClick();
			app.waitFor(() -> "Channel 1".equals(config("ChannelTitle").optString("Name")));
		}
	}

	@Test
	public void comingBackToTheInfoScreenShowsEachFactOnce() throws Exception {
		try (AppSession app = camera()) {
			app.open("GotoIpcInfo", null);
			app.waitForText("IPC000000037777");
			View serial = app.viewWithText("IPC000000037777");
			// leaving the app and coming back queries the camera again
			app.controller().pause().resume();
			// The wait ends once the old serial view is detached or a second serial shows, meaning
			// the resumed screen has redrawn; after that, exactly one serial is expected.
			app.waitFor(() -> !serial.isAttachedToWindow() || serials(app) > 1);
			assertEquals(1, serials(app));
		}
	}

	private static long serials(AppSession app) {
		// The visible text is split at line breaks and only lines equal to the serial are counted,
		// so a line that merely contains it among other text does not count.
		return Arrays.stream(app.screenText().split("\n")).filter("IPC000000037777"::equals).count();
	}

	private static Fragment okCancelDialog(AppSession app) {
		for (Fragment f : app.activity().getSupportFragmentManager().getFragments())
			if (f instanceof OkCancelDialogFragment)
				return f;
		return null;
	}

	private static AppSession camera() {
		AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch();
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		return app;
	}

	/** A config of channel 0 as the camera holds it, read through a session of its own. */
	@SuppressWarnings("deprecation")
	private static JSONObject config(String name) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			// A 64K-char buffer takes the JSON reply; trim removes the unused trailing NUL chars
			// before parsing, and the params.table object is returned.
			char[] buffer = new char[64 * 1024];
			INetSDK.GetNewDevConfig(handle, name, 0, buffer, buffer.length, new Integer(0), 5000);
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			// JSON errors become an AssertionError, so a reply that does not parse fails the test
			// and the helper needs no throws clause.
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}

	@SuppressWarnings("deprecation")
	private static void setConfig(String name, JSONObject value) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = value.toString().toCharArray();
			// The value is sent as its JSON text for channel 0, the same channel the config reader
			// uses in this file.
			INetSDK.SetNewDevConfig(handle, name, 0, buffer, buffer.length, new Integer(0), new Integer(0), 5000);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
