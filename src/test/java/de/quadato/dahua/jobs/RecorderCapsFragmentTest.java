/*
 * Three tests log in to the recorder profile and wait for its multiview. Each then opens the
 * capabilities screen and checks its screen text: the reported model and serial, the log's login
 * entry, the camera names after a second login, and how often the serial appears after a pause and
 * resume. Each test ends in a finally that fetches the SDK's login and logs it out only if one
 * exists and is still logged in, so no login outlives the test.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.fragments.recorder.caps.RecorderCapsFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.fragments.recorder.system.RecorderInfoFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's info screen shows the device facts the recorder reports (model, serial number), and its log
 * screen shows the recorder's log entries (the camera SDK stand-in logs each login).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderCapsFragmentTest {

	@Test
	public void infoShowsTheRecordersModelAndSerialAndLogsShowItsEntries() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderCapabilities", null);
				// Checked with no wait, so the open call has already put the capabilities screen
				// in place when it returns.
				assertTrue(app.activity().contentFragment instanceof RecorderCapsFragment);
				// The facts come from the recorder after the screen shows, so the text is waited
				// for rather than read at once.
				app.waitForText("NVR000000037778");
				app.waitForText("XVR");

				app.open("GotoRecorderInfo", null);
				assertTrue(app.activity().contentFragment instanceof RecorderInfoFragment);
				app.waitForText("Login from app");
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	@Test
	public void afterALoginAgainTheRecordersCamerasAreListedOnce() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderCapabilities", null);
				app.waitForText("Camera 4");
				// a new login takes the camera list from the one before
				DahuaSdk.GetLogin(false).logIn();
				// Opened again after the new login, so the list shown is built from that login.
				app.open("GotoRecorderCapabilities", null);
				app.waitForText("Camera 4");
				// With four channels on the recorder, any name past Camera 4 counts as a doubled
				// list.
				assertFalse(app.screenText().contains("Camera 5"));
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	@Test
	public void comingBackToTheInfoScreenShowsEachFactOnce() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderCapabilities", null);
				app.waitForText("NVR000000037778");
				View serial = app.viewWithText("NVR000000037778");
				// leaving the app and coming back queries the recorder again
				app.controller().pause().resume();
				// Ends when the first serial view leaves the window (the screen was rebuilt) or
				// when a second serial line shows up; the count below then tells which of the two
				// happened.
				app.waitFor(() -> !serial.isAttachedToWindow() || serials(app) > 1);
				assertEquals(1, serials(app));
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/**
	 * Counts only lines of screen text that equal the serial as a whole: text with the serial on
	 * two lines of its own gives 2, and a line with other words around the serial is not counted.
	 */
	private static long serials(AppSession app) {
		return Arrays.stream(app.screenText().split("\n")).filter("NVR000000037778"::equals).count();
	}
}
