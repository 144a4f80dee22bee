/*
 * Each test logs in with a fixed profile and waits for the main screen. It first writes a known
 * time or config to the camera through withSession, so the time screen loads those values once
 * GotoIpcTimeConfig opens it. It then changes the screen, saves, and polls the camera through
 * deviceTime and config until the change arrives. withSession, config, ntp and deviceTime each
 * open their own SDK session and close it, so checks never share the app's login. The order
 * matters: the camera's values have to be written before the screen opens.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_TIME;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.dahua.R;
import de.quadato.dahua.databinding.IpcTimeScreenBinding;
import de.quadato.dahua.fragments.ipc.time.TimeData;
import de.quadato.lupusec.AppSession;

/**
 * The camera's clock is shown, set to the phone's time with "sync" and saved to the device with a new NTP server;
 * the NTP settings keep their update interval.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcTimeTest {

	@Test
	public void syncedTimeIsSavedToTheCamera() {
		// 2 January 2020, 12:00; NET_TIME months count from 1.
		NET_TIME old = new NET_TIME();
		old.dwYear = 2020;
		old.dwMonth = 1;
		old.dwDay = 2;
		old.dwHour = 12;
		// UpdatePeriod 30 is preset so the test can check that saving a new address keeps it.
		char[] ntp = "{\"Enable\":true,\"Address\":\"clock.example\",\"Port\":123,\"UpdatePeriod\":30}".toCharArray();
		try (AppSession app = camera()) {
			withSession(handle -> INetSDK.SetupDeviceTime(handle, old));
			withSession(handle -> INetSDK.SetNewDevConfig(handle, "NTP", -1, ntp, ntp.length, new Integer(0), new Integer(0), 5000));
			app.open("GotoIpcTimeConfig", null);
			// The preset date as the screen shows it, day before month: 2 January appears as
			// 02.01.
			app.waitForText("02.01. 2020");
			// Sync replaces the shown 2020 time with the phone's time, so the saved time has to
			// lie near the current clock.
			app.activity().findViewById(R.id.btnSync).performClick();
			((TextBox) app.activity().findViewById(R.id.txbNtpHost)).setText("time.example");
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			// One minute of slack covers the time between the sync and the query, and deviceTime's
			// rounding to whole seconds.
			app.waitFor(() -> Math.abs(deviceTime() - System.currentTimeMillis()) < 60000
					&& "time.example".equals(ntp().optString("Address")));
			assertEquals("the NTP interval stays", 30, ntp().optInt("UpdatePeriod"));
		}
	}

	@Test
	public void aDateAcceptedInThePickerIsSavedToTheCamera() {
		NET_TIME old = new NET_TIME();
		old.dwYear = 2020;
		old.dwMonth = 1;
		old.dwDay = 2;
		old.dwHour = 12;
		try (AppSession app = camera()) {
			withSession(handle -> INetSDK.SetupDeviceTime(handle, old));
			app.open("GotoIpcTimeConfig", null);
			app.waitForText("02.01. 2020");
			View picker = app.activity().findViewById(R.id.dtpCurrent);
			// The picker is accepted unchanged, so the loaded date, 2 January 2020, is what gets
			// saved.
			picker.findViewById(R.id.txtDate).performClick(); // opens the picker
			picker.findViewById(R.id.btnAccept).performClick();
			((TextBox) app.activity().findViewById(R.id.txbNtpHost)).setText("time.example");
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			BusyLayout busy = app.activity().findViewById(R.id.bulQueryTimeData);
			// Waits until the screen is no longer busy as well, so the time has been written along
			// with the NTP address.
			app.waitFor(() -> !busy.isBusy() && "time.example".equals(ntp().optString("Address")));
			// Date.getYear counts from 1900, so 2020 reads as 120.
			assertEquals("the accepted year", 2020, new Date(deviceTime()).getYear() + 1900);
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aTimeSetOnACameraThatKeepsThePhonesTimeIsSaved() {
		Date now = new Date();
		NET_TIME current = new NET_TIME();
		// Sets the camera to the phone's current time, down to the minute; seconds stay 0.
		current.dwYear = now.getYear() + 1900;
		current.dwMonth = now.getMonth() + 1;
		current.dwDay = now.getDate();
		current.dwHour = now.getHours();
		current.dwMinute = now.getMinutes();
		try (AppSession app = camera()) {
			withSession(handle -> INetSDK.SetupDeviceTime(handle, current));
			app.open("GotoIpcTimeConfig", null);
			TimeData data = ((IpcTimeScreenBinding) DataBindingUtil.getBinding(app.activity().contentFragment.getView())).getData();
			// TimeData loads asynchronously; setting the time before loading ends could be
			// overwritten.
			app.waitFor(() -> !data.getLoading());
			// GregorianCalendar months start at 0, so this is 2 January 2020, 12:00.
			data.setCurrentTime(new GregorianCalendar(2020, 0, 2, 12, 0).getTime()); // as the picker sets it
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			// The camera matched the phone before, so only a saved change can move it back to
			// 2020.
			app.waitFor(() -> new Date(deviceTime()).getYear() + 1900 == 2020);
		}
	}

	@Test
	public void anNtpServerGivenByItsIpv6AddressIsSavedAsTyped() {
		char[] ntp = "{\"Enable\":true,\"Address\":\"clock.example\",\"Port\":123,\"UpdatePeriod\":30}".toCharArray();
		try (AppSession app = camera()) {
			withSession(handle -> INetSDK.SetNewDevConfig(handle, "NTP", -1, ntp, ntp.length, new Integer(0), new Integer(0), 5000));
			app.open("GotoIpcTimeConfig", null);
			// The NTP preset must be on screen before typing; otherwise loading could replace the
			// typed host.
			app.waitFor(() -> "clock.example".equals(((TextBox) app.activity().findViewById(R.id.txbNtpHost)).getText().toString()));
			((TextBox) app.activity().findViewById(R.id.txbNtpHost)).setText("2001:db8::123");
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			// Polls until the address differs from the preset, then checks that it is exactly the
			// text typed.
			app.waitFor(() -> !"clock.example".equals(ntp().optString("Address")));
			assertEquals("2001:db8::123", ntp().optString("Address"));
		}
	}

	@Test
	public void aChangedDstStartWeekIsSavedToTheCamera() {
		// Both DST rules use week 5; only the start is changed, so the end shows whether untouched
		// fields keep their values.
		char[] locales = ("{\"DSTEnable\":true,\"DSTStart\":{\"Month\":3,\"Week\":5,\"Day\":0,\"Hour\":2,\"Minute\":0},"
				+ "\"DSTEnd\":{\"Month\":10,\"Week\":5,\"Day\":0,\"Hour\":3,\"Minute\":0}}").toCharArray();
		try (AppSession app = camera()) {
			withSession(handle -> INetSDK.SetNewDevConfig(handle, "Locales", -1, locales, locales.length, new Integer(0), new Integer(0), 5000));
			app.open("GotoIpcTimeConfig", null);
			TimeData data = ((IpcTimeScreenBinding) DataBindingUtil.getBinding(app.activity().contentFragment.getView())).getData();
			// The preset uses a week rule, so the screen has to switch to week mode before it is
			// edited.
			app.waitFor(() -> data.getDstMode() == TimeData.DST_MODE_WEEK);
			// Week 4 is the start week checked on the camera below.
			data.setWeekStartParts(4, 0, 3, 2, 0); // as TimeData.setWeekStartValue sets it
			click(app, R.id.imbSave);
			click(app, R.id.btnConfirmSave);
			app.waitFor(() -> config("Locales").optJSONObject("DSTStart").optInt("Week") == 4);
			assertEquals("the end week stays", 5, config("Locales").optJSONObject("DSTEnd").optInt("Week"));
		}
	}

	private static JSONObject ntp() {
		return config("NTP");
	}

	@SuppressWarnings("deprecation")
	private static JSONObject config(String name) {
		// The lambda fills this buffer through GetNewDevConfig; withSession asserts that the call
		// succeeded before anything is parsed.
		char[] buffer = new char[8192];
		withSession(handle -> INetSDK.GetNewDevConfig(handle, name, -1, buffer, buffer.length, new Integer(0), 5000));
		try {
			// Trim drops the unused '\0' tail of the buffer before parsing.
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static long deviceTime() {
		NET_TIME time = new NET_TIME();
		withSession(handle -> INetSDK.QueryDeviceTime(handle, time, 5000));
		// Calendar months count from 0, so NET_TIME's month 1 becomes 0 for January; the result is
		// read in the test JVM's time zone.
		return new GregorianCalendar(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond).getTimeInMillis();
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

	/** Runs a call on a session of the test's own with the camera. */
	@SuppressWarnings("deprecation")
	private static void withSession(java.util.function.LongPredicate call) {
		// Logs in, passes the handle to the call and asserts its boolean result, so a failing SDK
		// call fails the test.
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			assertTrue(call.test(handle));
		} finally {
			// Logs out even when the assertion fails.
			INetSDK.Logout(handle);
		}
	}
}
