package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.wifi.IpcWifiSetupFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The camera's Wi-Fi setup lists the networks the camera sees and, when the user picks one, enters its key
 * and confirms, sets the camera's Wi-Fi to that network (the camera SDK stand-in's WLan config) and shows it
 * connected, with the camera's address on it and the network's encryption.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcWifiSetupFragmentTest {

	@Test
	public void pickingASeenNetworkWithItsKeySetsTheCamerasWifi() throws Exception {
		UserProfile camera = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(camera).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment != null
						&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
				app.open("GotoIpcWifiSetup", null);
				IpcWifiSetupFragment screen = (IpcWifiSetupFragment) app.activity().contentFragment;
				app.waitFor(() -> screen.currentTask == null && !screen.busyLayout.isBusy());
				screen.searchButton.performClick();
				app.waitFor(() -> app.viewWithText("StandIn-WLAN") != null && screen.searchTask == null);

				// the network's row
				View row = app.viewWithText("StandIn-WLAN");
				while (row.getId() != R.id.rowView)
					row = (View) row.getParent();
				row.performClick();
				app.idle();
				assertEquals(View.VISIBLE, screen.passwordLayout.getVisibility());
				screen.passwordBox.setText("wlan-key-123");
				screen.setWifiButton.performClick();
				app.idle();
				// the warning dialog's OK
				screen.wifiChangeListener.onOk();
				app.waitFor(() -> "StandIn-WLAN".equals(wlan().optString("SSID")));
				assertTrue(wlan().optBoolean("Enable"));
				app.waitFor(() -> screen.currentTask == null);
				assertEquals("the camera joined: its status shows", View.VISIBLE, screen.wifiStatusLayout.getVisibility());
				assertEquals("127.0.0.1", screen.ipAddressText.getText().toString());
				assertEquals("Connected", screen.statusText.getText().toString());
				assertEquals("WPA2", screen.encryptionText.getText().toString());
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/** The camera's wireless interface config, read from the stand-in with a session of its own. */
	private static JSONObject wlan() {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[65536];
			assertTrue(INetSDK.GetNewDevConfig(handle, "WLan", -1, buffer, buffer.length, new Integer(0), 3000));
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table").getJSONObject("eth2");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
